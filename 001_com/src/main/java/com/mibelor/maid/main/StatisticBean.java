/*
 * Row type for the statistics_table_info table, mapped through column annotations: six primary-key
 * columns, ten int, two long and two string value columns. Besides plain getters and setters it
 * carries the extra state AdvBean requires: a data option, a state that is also a column, a retry
 * count, a link to the next bean and a raw data string. isUploadable passes a row only on checkId
 * of its id and on priKey1 being at least 1000. getVersion reports the shared table version from
 * DbConfig.
 */
package com.mibelor.maid.main;

import com.mibelor.maid.db.DbConfig;

/**
 * Each annotated field maps to one column under the ColumnName given.
 */
@TableName("statistics_table_info")
public class StatisticBean extends AdvBean {

    /**
     * id, mState and priKey1 to priKey4 all carry isPrimaryKey, so together they form the key of a
     * row.
     */
    @ColumnName("id")
    @ColumnOption(isPrimaryKey = true)
    private int id;

    /**
     * Both a key column and the value behind getState and setState.
     */
    @ColumnName("mState")
    @ColumnOption(isPrimaryKey = true)
    private int mState;

    @ColumnName("priKey1")
    @ColumnOption(isPrimaryKey = true)
    private int priKey1;
    @ColumnName("priKey2")
    @ColumnOption(isPrimaryKey = true)
    private int priKey2;
    @ColumnName("priKey3")
    @ColumnOption(isPrimaryKey = true)
    private int priKey3;
    @ColumnName("priKey4")
    @ColumnOption(isPrimaryKey = true)
    private int priKey4;

    @ColumnName("intKey0")
    private int intKey0;

    @ColumnName("intKey1")
    private int intKey1;
    @ColumnName("intKey2")
    private int intKey2;
    @ColumnName("intKey3")
    private int intKey3;
    @ColumnName("intKey4")
    private int intKey4;
    @ColumnName("intKey5")
    private int intKey5;
    @ColumnName("intKey6")
    private int intKey6;
    @ColumnName("intKey7")
    private int intKey7;
    @ColumnName("intKey8")
    private int intKey8;
    @ColumnName("intKey9")
    private int intKey9;

    @ColumnName("longKey1")
    private long longKey1;
    @ColumnName("longKey2")
    private long longKey2;

    @ColumnName("stringKey1")
    private String stringKey1;
    @ColumnName("stringKey2")
    private String stringKey2;

    /**
     * These fields carry no ColumnName; mDataOption starts at 3 and is read through geDataOption.
     */
    private int mDataOption = 3;
    private int mReTryCount = 0;
    /**
     * Link to another bean, so beans can form a chain through getNext and setNext.
     */
    private AdvBean mNext;
    private String mData;
    public String sourceName;
    /**
     * Nothing in this class assigns appId, so getAppId returns whatever other code set, 0 by
     * default.
     */
    private int appId;

    public StatisticBean() {
        super();
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public int getIntKey0() {
        return intKey0;
    }

    public void setIntKey0(int intKey0) {
        this.intKey0 = intKey0;
    }

    public int getPriKey1() {
        return priKey1;
    }

    public void setPriKey1(int priKey1) {
        this.priKey1 = priKey1;
    }

    public int getPriKey2() {
        return priKey2;
    }

    public void setPriKey2(int priKey2) {
        this.priKey2 = priKey2;
    }

    public int getPriKey3() {
        return priKey3;
    }

    public void setPriKey3(int priKey3) {
        this.priKey3 = priKey3;
    }

    public int getPriKey4() {
        return priKey4;
    }

    public int getIntKey1() {
        return intKey1;
    }

    public void setIntKey1(int intKey1) {
        this.intKey1 = intKey1;
    }

    public int getIntKey2() {
        return intKey2;
    }

    public void setIntKey2(int intKey2) {
        this.intKey2 = intKey2;
    }

    public int getIntKey3() {
        return intKey3;
    }

    public void setIntKey3(int intKey3) {
        this.intKey3 = intKey3;
    }

    public int getIntKey4() {
        return intKey4;
    }

    public void setIntKey4(int intKey4) {
        this.intKey4 = intKey4;
    }

    public int getIntKey5() {
        return intKey5;
    }

    public void setIntKey5(int intKey5) {
        this.intKey5 = intKey5;
    }

    public int getIntKey6() {
        return intKey6;
    }

    public void setIntKey6(int intKey6) {
        this.intKey6 = intKey6;
    }

    public int getIntKey7() {
        return intKey7;
    }

    public void setIntKey7(int intKey7) {
        this.intKey7 = intKey7;
    }

    public int getIntKey8() {
        return intKey8;
    }

    public void setIntKey8(int intKey8) {
        this.intKey8 = intKey8;
    }

    public int getIntKey9() {
        return intKey9;
    }

    public void setIntKey9(int intKey9) {
        this.intKey9 = intKey9;
    }

    public long getLongKey1() {
        return longKey1;
    }

    public void setLongKey1(long longKey1) {
        this.longKey1 = longKey1;
    }

    public long getLongKey2() {
        return longKey2;
    }

    public void setLongKey2(long longKey2) {
        this.longKey2 = longKey2;
    }

    public String getStringKey1() {
        return stringKey1;
    }

    public void setStringKey1(String stringKey1) {
        this.stringKey1 = stringKey1;
    }

    public String getStringKey2() {
        return stringKey2;
    }

    public void setStringKey2(String stringKey2) {
        this.stringKey2 = stringKey2;
    }

    /**
     * Returns the same constant for every StatisticBean; getVersion delegates here.
     */
    public int getTableVersion() {
        return DbConfig.TABLE_VERSION;
    }

    /**
     * Returns the option set by setDataOption, or 3 when it was never set.
     */
    @Override
    public int geDataOption() {
        return mDataOption;
    }

    @Override
    public void setDataOption(int rwOption) {
        this.mDataOption = rwOption;
    }

    @Override
    public int getState() {
        return mState;
    }

    @Override
    public void setState(int mState) {
        this.mState = mState;
    }

    /**
     * The retry count lives only in mReTryCount, which has no column annotation.
     */
    @Override
    public int getReTryTotal() {
        return mReTryCount;
    }

    @Override
    public void setReTryTotal(int reTryCount) {
        this.mReTryCount = reTryCount;
    }

    @Override
    public AdvBean getNext() {
        return mNext;
    }

    @Override
    public void setNext(AdvBean mNext) {
        this.mNext = mNext;
    }

    @Override
    public String getData() {
        return mData;
    }

    @Override
    public void setData(String data) {
        this.mData = data;
    }

    @Override
    public int getVersion() {
        return getTableVersion();
    }

    /**
     * The timestamp is ignored; no field stores it.
     */
    @Override
    public void setTimestamp(long timestamp) {

    }

    @Override
    public int getAppId() {
        return appId;
    }

    @Override
    public boolean isUploadable() {
        // Both conditions must hold: checkId from AdvBean must return 0 for the id, and priKey1
        // must be 1000 or more, so a row with priKey1 of 999 is never uploadable.
        return checkId(getId()) == 0
                && getPriKey1() >= 1000;
    }

    @Override
    public String toString() {
        // Lists every column and the extra state except sourceName; the chained bean appears
        // through its own toString.
        return "StatisticBean{" +
                "id=" + id +
                ", mState=" + mState +
                ", priKey1=" + priKey1 +
                ", priKey2=" + priKey2 +
                ", priKey3=" + priKey3 +
                ", priKey4=" + priKey4 +
                ", intKey0=" + intKey0 +
                ", intKey1=" + intKey1 +
                ", intKey2=" + intKey2 +
                ", intKey3=" + intKey3 +
                ", intKey4=" + intKey4 +
                ", intKey5=" + intKey5 +
                ", intKey6=" + intKey6 +
                ", intKey7=" + intKey7 +
                ", intKey8=" + intKey8 +
                ", intKey9=" + intKey9 +
                ", longKey1=" + longKey1 +
                ", longKey2=" + longKey2 +
                ", stringKey1='" + stringKey1 + '\'' +
                ", stringKey2='" + stringKey2 + '\'' +
                ", mDataOption=" + mDataOption +
                ", mReTryCount=" + mReTryCount +
                ", mNext=" + mNext +
                ", mData='" + mData + '\'' +
                ", appId=" + appId +
                '}';
    }
}
