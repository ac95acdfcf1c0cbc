package com.mibelor.maid.statistic;

public class StatisticUtil {}
