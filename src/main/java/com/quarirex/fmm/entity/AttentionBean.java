package com.quarirex.fmm.entity;

public class AttentionBean {

        public String id; //":"bd-201511121424359017","basename":"君悦龙庭","createtime":"2015-11-12 04:01:57.0","baseid":"201511121424359017","type":" 1"
    public String basename;
    public String createtime;
    public String baseid;
    /**
     * Can come with a leading space, as in " 1", so trim it before comparing.
     */
    public String type;

}
