/*
 * Pairs a package name with a flag string read from JSON under the key atr, and turns that string
 * into a long bit set only when asked. getFlag parses the string as base 2 and keeps the result in
 * flag. toString reads the field directly, so it shows zero until getFlag or setFlag has set it.
 */
package com.galtenor.kxqp.model;

import android.text.TextUtils;

import com.mibelor.maid.main.VmFlagManager;
import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class VMFlagBean {
    /**
     * 包名
     */
    private String pkg;
    /**
     * atr 字段，二进制形式的标志位字符串
     * */
    @SerializedName(value = "atr")
    private String binaryFlagStr;
    /**
     * 保存转换后的标志位
     * */
    @Expose
    private long flag;

    public String getPkg() {
        return pkg;
    }

    public void setPkg(String pkg) {
        this.pkg = pkg;
    }

    public String getBinaryFlagStr() {
        return binaryFlagStr;
    }

    public void setBinaryFlagStr(String binaryFlagStr) {
        this.binaryFlagStr = binaryFlagStr;
    }

    public long getFlag() {
        // Parsing runs only while flag is zero, so a value from setFlag or an earlier parse is
        // kept. For example, "101" parses to 5, and the mask then clears it to 0 because the low
        // 20 bits lie outside it. An unparsable string also leaves 0, and such a string is parsed
        // again on every call.
        if (flag == 0 && !TextUtils.isEmpty(binaryFlagStr)) {
            try {
                flag = Long.parseLong(binaryFlagStr,2);
            } catch (NumberFormatException e) {
                e.printStackTrace();
            }
            // 按二进制解析后只保留掩码内的位
            flag = flag & 0x3ffedf00000L;
        }
        return flag;
    }

    public void setFlag(long flag) {
        this.flag = flag;
    }

    @Override
    public String toString() {
        return "VMFlagBean{" +
                "pkg='" + pkg + '\'' +
                ", binaryFlagStr='" + binaryFlagStr + '\'' +
                ", flag=" + VmFlagManager.flagToString(flag)+
                '}';
    }
}
