package com.galtenor.kxqp.model;

import java.util.List;

public class RecommendRequest {
    public String uqid;
    public String aid;
    public String pkg;
    public List<String> user_native_list;
}
