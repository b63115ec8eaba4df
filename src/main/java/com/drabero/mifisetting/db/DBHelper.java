/*
 * Static LitePal queries over the SMSData table. getDistinctSMSList gives the distinct numbers,
 * newest first. getSMSListByNumber gives every message of one number. getSMSListByNumbers takes a
 * list of numbers, such as the one getDistinctSMSList returns, and gives the newest message for
 * each.
 */
package com.drabero.mifisetting.db;

import android.database.Cursor;

import com.drabero.mifisetting.model.SMSData;

import java.util.ArrayList;
import java.util.List;

import org.litepal.crud.DataSupport;

public class DBHelper {
    public static ArrayList<String> getDistinctSMSList() {
        Cursor cursor = DataSupport.findBySQL("select distinct number from SMSData order by id desc");
        ArrayList<String> list = new ArrayList<String>();
        // Reads column 0, the number, from each row into the list, then closes the cursor after
        // the loop.
        while (cursor.moveToNext()) {

            list.add(cursor.getString(0));

        }
        cursor.close();
        return list;
    }

    public static List<SMSData> getSMSListByNumber(String number) {
        // No order clause, so messages come back in the database's default order.
        return DataSupport.select("*").where("number = ?", number).find(SMSData.class);
    }

    /**
     * Runs one query per number. Numbers with no stored message are skipped, so the result can be
     * shorter than the input but keeps its order.
     */
    public static List<SMSData> getSMSListByNumbers(ArrayList<String> numbers) {
        List<SMSData> list = new ArrayList<>();
        List<SMSData> latest;
        for (String number : numbers) {

            // latest message for this number
            latest = DataSupport.select("*").where("number = ?", number).order("id desc").limit(1).find(SMSData.class);
            if (latest != null) {
                if (!latest.isEmpty()) {
                    list.add(latest.get(0));
                }
            }

        }
        return list;

    }
}
