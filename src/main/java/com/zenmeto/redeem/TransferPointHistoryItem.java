/*
 * Gson model of a transfer history response: a status, an isWhatsApp flag defaulting to empty, and
 * entries whose fields are all strings.
 */
package com.zenmeto.redeem;

import java.util.ArrayList;

public class TransferPointHistoryItem
{
	public String status;
	public String isWhatsApp = "";
	public ArrayList<Content> content;

	public class Content
	{
		public String active_percentage,amount,charge, charge_amount,charge_type,final_amount,point,reason, transaction_id, account_id, status, request_date,name;


	}
}
