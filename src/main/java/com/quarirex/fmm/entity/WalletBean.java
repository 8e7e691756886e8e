/*
 * Wallet totals held as doubles that default to zero, with the update time and user id as strings.
 * The integer constants 1 to 5 each name one kind of income.
 */
package com.quarirex.fmm.entity;

public class WalletBean{

    /**红包*/
    public static final int RED_PACKET_INCOME = 1 ;
    /**投资*/
    public static final int INVEST_INCOME = 2 ;
    /**U+*/
    public static final int UBUY_INCOME = 3 ;
    /**推荐*/
    public static final int REFERRAL_INCOME = 4 ;
    /**交易*/
    public static final int DEAL_INCOME = 5 ;

    public double canuse = 0;
    
    public double totalprofit = 0;
    
    public double hastaken = 0;

	public String updatetime;

	public String userid;

	public int wallettype;
    
    

}
