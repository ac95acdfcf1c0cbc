/*
 * Writes values described by a JSON array into one or more SharedPreferences files. Each array
 * element names a file and lists entries, each with a key, a type and a string value. Each value
 * is parsed into its declared type before it is put into that file's editor. Each file's edits are
 * committed once, after all its entries are queued. A failed parse stops the run: files committed
 * earlier keep their values, but the current file's queued edits and all later files are not
 * written.
 */
package com.mibelor.maid.main;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;
import android.util.Log;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 将json字串存在SharedPreferences
 */

public class SpJsonSaver {

    /**
     * 将json字串存在SharedPreferences.
     *
     * @param context the context
     * @param content json数组，每一项含义如下
     *                {
     *                "spFileName": "spFile1", //保存的SP文件名称
     *                "keyValues": [ //保存的键值对
     *                {
     *                "keyName": "key1", //key的名字
     *                "valueType": 2, //value的类型，对应SharedPreferences.Editor里的5种形式，即1:Int、2:Float、3:Long、4:String、5:Boolean
     *                "value": "0.35" //value的值，Boolean型为"true"/"false"
     *                }
     *                ]
     *                }
     */
    public static void saveJsonToSp(Context context, String content) {
        Log.d("ParseJsonToSaveSpUtil", "parseJsonDataToSaveSp: start");
        // A null context or empty content returns before any parsing.
        if (null == context || TextUtils.isEmpty(content)) {
            Log.e("ParseJsonToSaveSpUtil", "parseJsonDataToSaveSp: context is null or jsonStr is empty ");
            return;
        }
        try {
            // Content that is not a JSON array throws JSONException, which is caught below, so
            // nothing is written.
            JSONArray spFiles = new JSONArray(content);
            if (spFiles.length() != 0) {
                for (int i = 0; i < spFiles.length(); i++) {
                    // Elements that are not objects, and elements whose spFileName is missing or
                    // empty, are skipped.
                    JSONObject spFile = spFiles.optJSONObject(i);
                    if (null != spFile) {
                        String spName = spFile.optString("spFileName");
                        if (!TextUtils.isEmpty(spName)) {
                            Log.d("ParseJsonToSaveSpUtil", "parseJsonDataToSaveSp: spName = " + spName);
                            // Files are opened by name, so listing the same spFileName twice
                            // writes into the same file, and later entries overwrite earlier keys.
                            SharedPreferences sp = context.getSharedPreferences(spName, Context.MODE_MULTI_PROCESS);
                            SharedPreferences.Editor editor = sp.edit();
                            JSONArray keyValues = spFile.optJSONArray("keyValues");
                            // A file with no keyValues gets nothing committed.
                            if (null == keyValues || keyValues.length() == 0) {
                                continue;
                            }
                            for (int j = 0; j < keyValues.length(); j++) {
                                JSONObject keyValue = keyValues.optJSONObject(j);
                                if (null != keyValue) {
                                    String key = keyValue.optString("keyName");
                                    // optString returns "" for a missing value and optInt returns
                                    // 0 for a missing valueType. Type 0 falls to the default
                                    // branch, so that entry is ignored. For example, keyName "k",
                                    // valueType 2 and value "0.35" store the float 0.35 under "k".
                                    String value = keyValue.optString("value");
                                    int valueType = keyValue.optInt("valueType");
                                    switch (valueType) {
                                        case 1:
                                            // A NumberFormatException from any of the numeric
                                            // parses jumps to the outer catch, which abandons this
                                            // file's queued edits and every later file.
                                            editor.putInt(key, Integer.parseInt(value));
                                            break;
                                        case 2:
                                            editor.putFloat(key, Float.parseFloat(value));
                                            break;
                                        case 3:
                                            editor.putLong(key, Long.parseLong(value));
                                            break;
                                        case 4:
                                            editor.putString(key, String.valueOf(value));
                                            break;
                                        case 5:
                                            // parseBoolean gives true only for "true" in any
                                            // letter case; any other text, including "", stores
                                            // false.
                                            editor.putBoolean(key, Boolean.parseBoolean(value));
                                            break;
                                        default:
                                            break;
                                    }
                                }
                            }
                            // commit writes synchronously on the calling thread, once per file,
                            // after all of that file's entries are queued.
                            editor.commit() ;
                        }
                    }
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
        Log.d("ParseJsonToSaveSpUtil", "parseJsonDataToSaveSp: end");
    }
}
