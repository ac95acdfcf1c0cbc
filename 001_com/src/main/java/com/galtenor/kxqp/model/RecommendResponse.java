package com.galtenor.kxqp.model;

import java.util.List;

public class RecommendResponse {
    public List<String> pkglist;
}
