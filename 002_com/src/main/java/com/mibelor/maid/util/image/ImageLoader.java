package com.mibelor.maid.util.image;

public class ImageLoader {}
