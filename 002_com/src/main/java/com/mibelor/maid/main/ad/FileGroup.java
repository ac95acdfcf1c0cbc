package com.mibelor.maid.main.ad;

import com.mibelor.maid.ad.PhotoItem;

import java.util.ArrayList;
import java.util.List;

public class FileGroup {
    public String name;
    public PhotoItem folder;
    public List<PhotoItem> files = new ArrayList<>();
}
