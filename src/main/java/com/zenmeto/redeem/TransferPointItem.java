/*
 * Holds a status and a list of transfer option entries, preset to empty, whose fields are all
 * strings.
 */
package com.zenmeto.redeem;

import java.util.ArrayList;

public class TransferPointItem
{
	public ArrayList<Content> content = new ArrayList<Content>();
	public String status;

	public class Content
	{
		public String charge, currency, id, point, rate, name, app_icon, app_link, charge_type, max_point, min_point;
		
	}
}
