/*
 * Reply wrapper with a string retCode and message plus a list of ReferralUserBean entries.
 * ReferralUserBean is a non-static inner class, so building one directly needs an enclosing
 * instance.
 */
package com.quarirex.fmm.entity;

import java.util.List;

public class ReferralUserBeans {
    //状态码
    public String retCode;

    //消息
    public String message;

    public class ReferralUserBean{
        //id
        public String id;

        //操作时间
        public String createtime;

        //用户ID
        public String customerid;

        //用户名字
        public String customername;

        //用户号码
        public String phoneno;

        //用户姓名
        public String username;
    }

    public List<ReferralUserBean> data;
}
