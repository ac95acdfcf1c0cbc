package com.mibelor.maid.main;

public class AccountInfo {
    public String userName;
    public String password;
    public String pwd;
    public String phoneNumber;
}
