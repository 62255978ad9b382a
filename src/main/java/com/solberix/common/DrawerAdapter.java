/*
 * Runs the app's expandable navigation drawer: each group is a StringListHolder whose items are
 * the child labels, and its views come from the listrow_group and listrow_details layouts. A tap
 * on a child is matched by its label text, case-insensitively, and either starts an activity or
 * runs an AsyncTask that posts to the server and opens a screen with the reply. Expanding the
 * groups at positions 3, 4, 5 and 8 runs an action instead of just showing children. The tasks
 * share the adapter's requestRunning flag and progressDialog field, and AppConfig.messageFlag
 * decides whether the "Message" entries carry the offline icon.
 */
package com.solberix.common;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.TextView;
import android.widget.Toast;

import com.solberix.net.FormPoster;
import com.solberix.net.NetworkUtil;
import com.solberix.net.UrlPoster;
import com.solberix.retailerpos.ActivityAccount;
import com.solberix.retailerpos.ActivityCancel;
import com.solberix.retailerpos.ActivityCoupanReprint;
import com.solberix.retailerpos.ActivityReprint;
import com.solberix.retailerpos.ActivityResult;
import com.solberix.retailerpos.ActivityWebview;
import com.solberix.retailerpos.ChangePassword;
import com.solberix.retailerpos.LogoutManager;
import com.solberix.retailerpos.PrintSetting;
import com.solberix.retailerposr333.R;

import java.io.File;
import java.net.URLEncoder;
import java.util.ArrayList;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

/**
 * Both the group list and the child list are read from the same groups list passed in, so changes
 * to that list show up on the next redraw.
 */
public class DrawerAdapter extends BaseExpandableListAdapter{

	public Activity activity;
	private final ArrayList<StringListHolder> groups;
	public LayoutInflater inflater;
	/**
	 * Set to true by the Reprint, Cancel and Summary tasks when their background work starts and
	 * cleared in their onPostExecute; those three actions show a wait toast instead of starting
	 * while it is true.
	 */
	private boolean requestRunning=false;
	/**
	 * Overwritten with the retailer code from AppSettings right before each request that uses it.
	 */
	private String agentCode;
	/**
	 * Shared by the Message, About App, Coupon, Reprint and Cancel flows; SummaryLedgerTask,
	 * TodayResultTask and ClearDataTask declare their own field of the same name, which hides this
	 * one inside them.
	 */
	private ProgressDialog progressDialog;
	
	public DrawerAdapter(Activity act, ArrayList<StringListHolder> groups)
	{
		activity = act;
		this.groups = groups; 
		inflater = act.getLayoutInflater();
		
	}
	
	/**
	 * Runs on SummaryLedgerTask's background thread; it posts five form fields to
	 * summledger_new.php and returns the body, or an empty string if any exception is thrown, so
	 * the ledger screen then opens blank.
	 */
	protected String fetchSummaryLedger() 
	{
		String response = new String();
		try {
            FormPoster post = new FormPoster();
            ArrayList<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(2);
            nameValuePairs.add(new BasicNameValuePair("agentcode", AppSettings.getRetailerCode()));
            nameValuePairs.add(new BasicNameValuePair("printer", "1"));
            nameValuePairs.add(new BasicNameValuePair("agentcounter", AppSettings.getAgentCode()));
            nameValuePairs.add(new BasicNameValuePair("gamename", AppConfig.ticketType));
            nameValuePairs.add(new BasicNameValuePair("agentname", AppSettings.getRetailerName()));
            String url = "http://"+AppConfig.serverHost+ AppConfig.mainFolder +"summledger_new.php";
            response = post.post(url, nameValuePairs);
          } catch (Exception e) 
          {
        	e.printStackTrace();
          }
		return response;
	}

	/**
	 * The Yes handler passes the adapter's activity field to LogoutManager, not the act argument,
	 * so the dialog and the logout can belong to different activities if a caller passes another
	 * one.
	 */
	public void showLogoutDialog(String message,Activity act)
	{
		AlertDialog.Builder logoutDialog = new AlertDialog.Builder(act);
		logoutDialog.setTitle("Logout Confirmation");
		logoutDialog.setMessage(message);
		logoutDialog.setPositiveButton("Yes",
		        new DialogInterface.OnClickListener() {
		            public void onClick(DialogInterface dialog, int which) {
		            	LogoutManager logoutManager = new LogoutManager();
		            	logoutManager.logout(activity);
		            }
		        });

		logoutDialog.setNegativeButton("No",
		        new DialogInterface.OnClickListener() {
		            public void onClick(DialogInterface dialog, int which) {
		                dialog.cancel();
		            }
		        });
		logoutDialog.show();
	}
	
	@Override
	public Object getChild(int groupPosition, int childPosition) {
		// getChildView casts this result to String, so every entry in a group's items must be a
		// String.
		return groups.get(groupPosition).items.get(childPosition);
	}

	@Override
	public long getChildId(int groupPosition, int childPosition) {
		// Ids are just positions, which matches hasStableIds returning false.
		return childPosition;
	}

	@Override
	public View getChildView(int groupPosition, int childPosition,
			boolean isLastChild, View convertView, ViewGroup parent) {
		// Declared final so the click listener created below can capture the label of this row.
		final String label = (String)getChild(groupPosition, childPosition);
		View view = convertView;
		// A recycled row is reused as is; every branch below resets its text and drawable so
		// nothing from a previous row is kept.
		if (view == null) {
			view = inflater.inflate(R.layout.listrow_details, null);
		}
		
		TextView text = (TextView) view.findViewById(R.id.textView1);
		text.setText(label);
		
		// While messageFlag is 0 the "Message" row gets trailing spaces so the offline icon is
		// drawn further to the right; the else branch clears the icon because a recycled view may
		// still carry it.
		if(AppConfig.messageFlag == 0 && label.equalsIgnoreCase("Message"))
		{
			
			text.setText(label+"                                  ");
			text.setCompoundDrawablesWithIntrinsicBounds(0,0,R.drawable.offline,0);
			Log.d("Drawer","Child 0 In the message flag");
		}
		
		else
		text.setCompoundDrawablesWithIntrinsicBounds(0,0,0,0);
		
		
		// A fresh listener is attached on every bind so it always refers to the current label;
		// with no network connection nothing runs and an alert titled with the ticket type is
		// shown.
		view.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				NetworkUtil u = new NetworkUtil(activity);
				if(u.isNetworkConnected())
				{
					
					// This check is a separate if, not part of the chain below; since no later
					// label equals "Message", only this branch runs for it.
					if(label.equalsIgnoreCase("Message"))
					{
						progressDialog = CommonFunctions.showProgressDialog(activity,R.layout.custom_dialog);
						
						try
				         {
							// Setting the flag to 1 makes later calls to getChildView and
							// getGroupView draw without the icon; the tapped row is updated
							// directly here so the change shows at once.
							AppConfig.messageFlag = 1;
								
							TextView text = (TextView) arg0.findViewById(R.id.textView1);
							text.setText("Message");
							text.setCompoundDrawablesWithIntrinsicBounds(0,0, 0, 0);
							Log.d("Drawer", "Hide image In the message flag");
							Intent intent = new Intent(activity, ActivityWebview.class);
		                	Bundle bundle = new Bundle();
							bundle.putString("title","Retailer Message");
							bundle.putString("url", "http://"+AppConfig.serverHost+AppConfig.mainFolder+"rpos_retailermsg.php?agentcode="+AppSettings.getRetailerCode());
							intent.putExtras(bundle);
							activity.startActivity(intent);
							
				         }
				         catch(Exception e)
				         {
				         	CommonFunctions.showAlertDialog("Request Failed",activity,"Error");
				         	e.printStackTrace();
				         }
			        	

						// startActivity returns at once, so the dialog shown above is dismissed in
						// the same click and only flashes briefly.
						if (progressDialog != null && progressDialog.isShowing()) {
							progressDialog.dismiss();
							
						}
					}
					
					if (label.equalsIgnoreCase("Claim by transaction no.") && AppConfig.ticketType != "") 
					{
						// Each account entry opens ActivityAccount with a different OPTIONS value,
						// "2-1" through "2-5"; only the claim entry uses startActivityForResult,
						// with request code 22, so the hosting activity can tell its result apart.
						Intent intent = new Intent(activity, ActivityAccount.class);
						intent.putExtra("OPTIONS", "2-1");
						activity.startActivityForResult(intent,22);
					}
					else if (label.equalsIgnoreCase("Today transaction status") && AppConfig.ticketType != "") 
					{
						Intent intent = new Intent(activity, ActivityAccount.class);
						intent.putExtra("OPTIONS", "2-2");
						activity.startActivity(intent);
					}
					
					else if(label.equalsIgnoreCase("Cash summary"))
					{
						Intent intent = new Intent(activity, ActivityAccount.class);
						intent.putExtra("OPTIONS", "2-3");
						activity.startActivity(intent);
					}
					
					else if(label.equalsIgnoreCase("Service Report"))
					{
						Intent intent = new Intent(activity, ActivityAccount.class);
						intent.putExtra("OPTIONS", "2-4");
						activity.startActivity(intent);
					}
					
					else if(label.equalsIgnoreCase("Complaint"))
					{
						Intent intent = new Intent(activity, ActivityAccount.class);
						intent.putExtra("OPTIONS", "2-5");
						activity.startActivity(intent);
					}
					
					else if (label.equalsIgnoreCase("Summarized Ledger")) {
						// Shares the requestRunning guard with Reprint and Cancel, so a running
						// ledger request also blocks those and the other way round.
						if(requestRunning)
						{
							Toast.makeText(activity, "Please wait, Your Previous request is in process..", Toast.LENGTH_SHORT).show();
						}
						else
						{
							SummaryLedgerTask task = new SummaryLedgerTask();
			            	task.execute();
						}
		            }
					
					else if (label.equalsIgnoreCase("Coupan Print")) {
						// The dialog is opened here rather than in the task;
						// CouponPrintTask.showCoupon dismisses it through the shared field.
						progressDialog = CommonFunctions.showProgressDialog(activity,R.layout.custom_dialog);
						CouponPrintTask task = new CouponPrintTask();
	    	        	task.execute();
					}
					
					else if(label.equalsIgnoreCase("Result") && AppConfig.ticketType != "") 
					{
						Intent intent = new Intent(activity,ActivityResult.class);
						activity.startActivity(intent);
					}
					
					else if(label.equalsIgnoreCase("Today Result") && AppConfig.ticketType != "") 
					{
						// The endpoint depends on the ticket type, and for some types on the app
						// version code; url stays empty if none is set, and then no request is
						// sent.
						try{
							agentCode = AppSettings.getRetailerCode();
							String url = "", data = "";
							// Default body for every type except 5by45 and 6by50, which replace it
							// with only the draw time of the current draw.
							data = "agentcode=" + agentCode + "&block=" + AppConfig.selectedNumberKey+"&secure=YES";
							try {
								if (AppConfig.ticketType.equalsIgnoreCase("Series")) {
									url = "http://" + AppConfig.serverHost + AppConfig.seriesFolder + "rpos_todayresult.php";
								} else if (AppConfig.ticketType.equalsIgnoreCase("Maharashtra")) {
									url = "http://" + AppConfig.serverHost + AppConfig.maharashtraFolder + "rpos_todayresult.php";
								} else if (AppConfig.ticketType.equalsIgnoreCase("Goa")) 
								{
									url = "http://" + AppConfig.serverHost + AppConfig.goaFolder + "rpos_todayresult.php";
								} 
								else if (AppConfig.ticketType.equalsIgnoreCase("5by45") ||AppConfig.ticketType.equalsIgnoreCase("6by50") )
								{
									// For example, ticket type "6by50" with appVersionCode "1200"
									// posts to resultbar5by45_new.php under gameFolder; a version
									// code below 1161 uses resultbar5by45.php.
									if(Integer.parseInt(AppConfig.appVersionCode) >= 1161)
									{
										url = "http://" + AppConfig.serverHost + AppConfig.gameFolder + "resultbar5by45_new.php";
									}
									else
									{
										url = "http://" + AppConfig.serverHost + AppConfig.gameFolder + "resultbar5by45.php";
									}	
									
									data = "drawtime=" + AppConfig.permDraws.get(AppConfig.currentDrawCode).get("drawtime").toString()+"&secure=YES";
								} 
								else{
									// Any other type looks up its folder in AppConfig.gameSessions
									// by ticketTypeCode; only the "online" type with version code
									// 1161 or higher uses the _new endpoint.
									int versionCode =Integer.parseInt(AppConfig.appVersionCode);
									if(versionCode>=1161 && AppConfig.ticketType.equalsIgnoreCase("online"))
									{
											url = "http://" + AppConfig.serverHost + AppConfig.gameSessions.get(AppConfig.ticketTypeCode).folder+"rpos_todayresult_new.php";
								
									}
									else
									{
										url = "http://" + AppConfig.serverHost + AppConfig.gameSessions.get(AppConfig.ticketTypeCode).folder+"rpos_todayresult.php";
									}
								}
							} catch (Exception e) {
								// A non-numeric appVersionCode or a missing session or draw entry
								// throws here, which leaves url empty so the task below is skipped
								// instead of posting to a bad address.
								e.printStackTrace();
							}
							
							if(url != ""){
								TodayResultTask task= new TodayResultTask("Today Result",url,data);
				        		task.execute();
							}
				        	
							
						} catch (Exception e) 
						{
							CommonFunctions.showAlertDialog("Request Failed",activity,"Error");
							e.printStackTrace();
						}
					}
					
					else if(label.equalsIgnoreCase("Winner Report") && AppConfig.ticketType != "") 
					{
						Intent intent = new Intent(activity, ActivityWebview.class);
						Bundle bundle = new Bundle();
						
						bundle.putString("title", "Winner Report");
						// The query string is built by plain concatenation, so the version code
						// and retailer code go into the URL exactly as they are stored.
						bundle.putString("url","http://"+AppConfig.serverHost+AppConfig.gameSessions.get(AppConfig.ticketTypeCode).folder+"rpos_winnercount.php?appVersionCode="+AppConfig.appVersionCode+"&agentcode="+AppSettings.getRetailerCode());
						
						
						intent.putExtras(bundle);			
						activity.startActivity(intent);
					}
					
					else if (label.equalsIgnoreCase("Clear Data") && AppConfig.ticketType != "") 
					{
						// The empty Void array is passed on as the params array that
						// ClearDataTask.doInBackground casts back to Void[].
						new ClearDataTask().execute(new Void[0]);
					} 
					
					else if (label.equalsIgnoreCase("Close printer") && AppConfig.ticketType != "") 
					{
						// A null printer from PrintSetting is treated as already closed, so only a
						// connected printer is disconnected.
						if(PrintSetting.getPrinter()!=null)
						{
							PrintSetting.disconnectPrinter();
							CommonFunctions.showToast(activity,"Printer closed successfully", Toast.LENGTH_SHORT,Gravity.CENTER);
						}
						else
						{
							CommonFunctions.showToast(activity,"Printer already closed", Toast.LENGTH_SHORT,Gravity.CENTER);
						}
						
					}
					else if (label.equalsIgnoreCase("About App"))
			        {
			        	// Same pattern as the Message entry: the dialog is shown and dismissed
			        	// around a single startActivity call.
			        	progressDialog = CommonFunctions.showProgressDialog(activity,R.layout.custom_dialog);
			        	try
				         {
							Intent intent = new Intent(activity, ActivityWebview.class);
				        	Bundle bundle = new Bundle();
				    		bundle.putString("title","Help");
				    		
				    		bundle.putString("url", "http://"+AppConfig.serverHost+AppConfig.mainFolder+"help.php?appVersionCode="+AppConfig.appVersionCode);
				    		
							intent.putExtras(bundle);
							activity.startActivity(intent);
							
				         }
				         catch(Exception e)
				         {
				         	CommonFunctions.showAlertDialog("Request Failed",activity,"Error");
				         	e.printStackTrace();
				         }
			        	

						if (progressDialog != null && progressDialog.isShowing()) {
							progressDialog.dismiss();
							
						}
			        }
					else if (label.equalsIgnoreCase("Rate Our App"))
			        {
						
						// First tries the market: scheme; if no installed app handles it, the
						// ActivityNotFoundException branch opens the store page over http instead.
						Uri uri = Uri.parse("market://details?id=" + activity.getPackageName());
			            Intent myAppLinkToMarket = new Intent(Intent.ACTION_VIEW, uri);
			            myAppLinkToMarket.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY |
			                           Intent.FLAG_ACTIVITY_MULTIPLE_TASK | Intent.FLAG_ACTIVITY_NEW_DOCUMENT);
			            try {
			            	activity.startActivity(myAppLinkToMarket);
			                
			            } catch (ActivityNotFoundException ex) {
			                activity.startActivity(new Intent(Intent.ACTION_VIEW,
			                		Uri.parse("http://play.google.com/store/apps/details?id=" + activity.getPackageName())));
			            }
							
			        }
				}
				else
				{
					CommonFunctions.showAlertDialog("Please check internet connectivity",activity,AppConfig.ticketType);
				}
				
			}
		});
		
		return view;
	}

	@Override
	public int getChildrenCount(int groupPosition) {
		// Group sizes come straight from each holder's items list, so an empty list gives a group
		// that expands to nothing.
		return groups.get(groupPosition).items.size();
	}

	@Override
	public Object getGroup(int groupPosition) {
		return groups.get(groupPosition);
	}

	@Override
	public int getGroupCount() {
		return groups.size();
	}

	@Override
	public long getGroupId(int groupPosition) {
		return groupPosition;
	}

	/**
	 * Group 0 carries the offline icon while messageFlag is 0, and the icon is hidden while that
	 * group is expanded; expanded groups get the drawer_select background except the action groups
	 * 3, 4, 5 and 8, which keep drawer_background.
	 */
	@Override
	public View getGroupView(int groupPosition, boolean isExpanded,
			View convertView, ViewGroup parent) {
		View view = convertView;
		if (view == null) {
			view = inflater.inflate(R.layout.listrow_group, parent, false);
		}
		StringListHolder group = (StringListHolder) getGroup(groupPosition);
		
		TextView text = (TextView) view.findViewById(R.id.textView1);
		
		
		
			// Padded text and the icon mirror the child "Message" row so both show the same unread
			// state.
			if(groupPosition==0 && AppConfig.messageFlag ==0)
			{
				
				text.setText(group.name+"                             ");
				text.setCompoundDrawablesWithIntrinsicBounds(0,0,R.drawable.offline,0);
				Log.d("Drawer","0 In the message flag");
			}
			
			else 
			{
				text.setText(group.name);
				text.setCompoundDrawablesWithIntrinsicBounds(0,0, 0, 0);
				Log.d("Drawer", "else case In the message flag");
			}
	
		if (isExpanded) {
			
			view.setBackgroundResource(R.color.drawer_select);
			// Action groups keep the collapsed look, since expanding them only triggers their
			// action.
			if(groupPosition==3 || groupPosition==4 ||groupPosition==5 || groupPosition==8)
				view.setBackgroundResource(R.color.drawer_background);
			if(groupPosition==0)
			{
				text.setCompoundDrawablesWithIntrinsicBounds(0,0, 0, 0);
			}
		} else {
			view.setBackgroundResource(R.color.drawer_background);
		}
		return view;
	}

	@Override
	public boolean hasStableIds() {
		return false;
	}

	@Override
	public boolean isChildSelectable(int groupPosition, int childPosition) {
		// Returning false leaves taps to the click listener set on each child row in getChildView.
		return false;
	}
	
	@Override
	public void onGroupCollapsed(int groupPosition) 
	{
		// Calls this adapter's onGroupExpanded directly, so collapsing an action group goes
		// through the same network check and dispatch as expanding it, and each tap on it fires
		// the action once.
		super.onGroupCollapsed(groupPosition);
		// Action groups run their action again when tapped while expanded
		if(groupPosition==3 || groupPosition==4 ||groupPosition==5 || groupPosition==8)
		{
			onGroupExpanded(groupPosition);
		}
	}
	
	/**
	 * Each action needs both the position and the group name to match, so moving or renaming a
	 * group silently turns its action off.
	 */
	@Override
	public void onGroupExpanded(int groupPosition)	
	{
		
		super.onGroupExpanded(groupPosition);
		NetworkUtil u = new NetworkUtil(activity);
		if(u.isNetworkConnected())
		{
			// Reprint is guarded by requestRunning so a second tap while a request is in flight
			// only shows a toast.
			if(groupPosition==3 && groups.get(groupPosition).name.equalsIgnoreCase("Reprint") && AppConfig.ticketType != "") 
			{
				
				if(requestRunning)
				{
					Toast.makeText(activity, "Please wait, Your Previous request is in process..", Toast.LENGTH_SHORT).show();
				}
				else
				{
					new ReprintTask().execute();
				}
			}
			else if(groupPosition==4 && groups.get(groupPosition).name.equalsIgnoreCase("Cancel") && AppConfig.ticketType != "") 
			{
				
				// Goa is rejected before the running check, so a Goa cancel never starts a
				// request.
				if(AppConfig.ticketType.equalsIgnoreCase("Goa"))
				{
					CommonFunctions.showAlertDialog("Ticket Cancel is not allowed in this Game", activity,"Goa Ticket Cancel");
				}
				else if(requestRunning)
				{
					Toast.makeText(activity, "Please wait, Your Previous request is in process..", Toast.LENGTH_SHORT).show();
				}
				else
				{
					new CancelTicketTask().execute();
				}
			}
			else if (groupPosition == 5 && groups.get(groupPosition).name.equalsIgnoreCase("Change Password")) 
			{
				Intent changePass = new Intent(activity,ChangePassword.class);
				activity.startActivity(changePass);
			}
			else if(groupPosition == 8 && groups.get(groupPosition).name.equalsIgnoreCase("Logout"))
			{
				// Runs the LogoutManager only after the user confirms with Yes.
				showLogoutDialog("Are You sure to logout !!!", activity);
			}
		}
		else
		{
			CommonFunctions.showAlertDialog("Please check internet connectivity",activity,AppConfig.ticketType);
		}
	}

	/**
	 * Posts the retailer code to the reprint endpoint for the current game and, when the reply
	 * starts with "Reprint", opens ActivityReprint with the raw reply and the game's base URL.
	 */
	private class ReprintTask extends AsyncTask<Void, Void, Boolean> {
		String response;
		String url;
		String baseUrl;
		
		@Override
		protected void onPreExecute() {
			progressDialog = CommonFunctions.showProgressDialog(activity,R.layout.custom_dialog);
		}

		@Override
		protected Boolean doInBackground(Void... arg0) {
			// Stays false only when an exception is thrown; any reply, even an error text, sets it
			// to true.
			boolean result = false;
			requestRunning = true;
			try {
				
				if(AppConfig.ticketType.equalsIgnoreCase("SERIES"))
				{
					url = "http://" + AppConfig.serverHost + AppConfig.seriesFolder + "rpos_reprint.php";
					baseUrl = "http://" + AppConfig.serverHost + AppConfig.seriesFolder;
				}
				else if (AppConfig.ticketType.equalsIgnoreCase("MAHARASHTRA")) 
				{
					url = "http://" + AppConfig.serverHost + AppConfig.maharashtraFolder + "posreprint_lx.php";
					baseUrl = "http://" + AppConfig.serverHost + AppConfig.maharashtraFolder;
				} 
				else if (AppConfig.ticketTypeCode.equalsIgnoreCase("17")) 
				{
					url = "http://" + AppConfig.serverHost + AppConfig.goaFolder + "posreprint_lx.php";
					baseUrl = "http://" + AppConfig.serverHost + AppConfig.goaFolder;
				} 
				else if (AppConfig.ticketType.equalsIgnoreCase("5by45") ||   AppConfig.ticketType.equalsIgnoreCase("6by50")) 
				{
					url = "http://" + AppConfig.serverHost + AppConfig.gameFolder + "posreprint_lx.php";
					baseUrl = "http://"+AppConfig.serverHost + AppConfig.gameFolder;
				}
				else {
					url = "http://" + AppConfig.serverHost + AppConfig.gameSessions.get(AppConfig.ticketTypeCode).folder + "rpos_reprint.php";
					baseUrl = "http://" + AppConfig.serverHost + AppConfig.gameSessions.get(AppConfig.ticketTypeCode).folder;
				}
			        FormPoster post = new FormPoster();
		            ArrayList<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(2);
		            
		            agentCode = AppSettings.getRetailerCode();
	            	nameValuePairs.add(new BasicNameValuePair("agentcode", agentCode));
		          	
		            response = post.post(url, nameValuePairs);
		     result = true;
			} catch (Exception e) {
				e.printStackTrace();
			}
			return result;
		}

		@Override
		protected void onPostExecute(Boolean result) {
			requestRunning = false;
			if (progressDialog != null && progressDialog.isShowing()) {
				progressDialog.dismiss();
			}
			if (result) 
			{
				// Only the text before the first "<br>" is compared; for example "Reprint<br>..."
				// opens the reprint screen, and any other reply is shown as an error alert.
				if (response.split("<br>")[0].equals("Reprint")) 
				{
					try {
						Intent intent = new Intent(activity, ActivityReprint.class);
						Bundle bundle = new Bundle();
						bundle.putString("data", response);
						bundle.putString("url",baseUrl);
						intent.putExtras(bundle);
						activity.startActivity(intent);

					} catch (Exception e) {
						e.printStackTrace();
					}

				}
				else {
					CommonFunctions.showAlertDialog(response, activity, "Error");
				}
			} else {
				CommonFunctions.showAlertDialog("Request Failed", activity, "Error");
			}
		}
	}
	
	
	/**
	 * Posts the retailer code to cancelticket.php under the current game's folder and opens
	 * ActivityCancel with the reply and that folder URL, using request code 1 so the result comes
	 * back to the activity.
	 */
	private class CancelTicketTask extends AsyncTask<Void, Void, Boolean> {
		String response;
		String ticketUrl;

		@Override
		protected void onPreExecute() {
			progressDialog = CommonFunctions.showProgressDialog(activity,R.layout.custom_dialog);
		}

		@Override
		protected Boolean doInBackground(Void... arg0) {
			boolean result = false;
			requestRunning = true;
			try {
				// Series and Maharashtra are matched case-sensitively here, unlike the
				// case-insensitive checks elsewhere; any other name falls through to the
				// gameSessions lookup.
				if (AppConfig.ticketType.equals("Series")) {
					ticketUrl = "http://" + AppConfig.serverHost + AppConfig.seriesFolder;
				} else if (AppConfig.ticketType.equals("Maharashtra")) {
					ticketUrl = "http://" + AppConfig.serverHost + AppConfig.maharashtraFolder;
				} 
				else if (AppConfig.ticketType.equalsIgnoreCase("5by45") || AppConfig.ticketType.equalsIgnoreCase("6by50")) {
					ticketUrl = "http://" + AppConfig.serverHost + AppConfig.gameFolder;
				} else {
					ticketUrl = "http://"	+ AppConfig.serverHost	+ AppConfig.gameSessions.get(AppConfig.ticketTypeCode).folder;
				}
			        FormPoster post = new FormPoster();
		            ArrayList<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(2);
		            
		            agentCode = AppSettings.getRetailerCode();
	            	nameValuePairs.add(new BasicNameValuePair("agentcode", agentCode));
		          	
		            response = post.post(ticketUrl + "cancelticket.php", nameValuePairs);
		     result = true;
			} catch (Exception e) {

				e.printStackTrace();
			}
			return result;
		}

		@Override
		protected void onPostExecute(Boolean result) {
			requestRunning = false;
			if (progressDialog != null && progressDialog.isShowing()) {
				progressDialog.dismiss();
			}
			if (result) 
			{
				if (response.contains("Error")) 
				{
					// Shows the text from six characters after "Error"; for "Error:No ticket" that
					// is "No ticket", and for a bare "Error" the Math.min clamp gives an empty
					// message instead of an index exception.
					CommonFunctions.showAlertDialog(response.substring(Math.min(response.indexOf("Error") + 6, response.length())), activity, "Error");
				} 
				else 
				{
					try {
						Intent intent = new Intent(activity, ActivityCancel.class);
						Bundle bundle = new Bundle();
						bundle.putString("data", response);
						bundle.putString("url", ticketUrl);
						intent.putExtras(bundle);
						activity.startActivityForResult(intent, 1);

					} catch (Exception e) {
						e.printStackTrace();
					}

				}

			}
			else {
				CommonFunctions.showAlertDialog("Request Failed", activity, "Error");
			}
		}
	}
	
	
	
	/**
	 * Loads the summarized ledger through fetchSummaryLedger and shows the returned HTML in
	 * ActivityWebview with an empty url, so the page is rendered from htmlData.
	 */
	private class SummaryLedgerTask extends AsyncTask<Void, Void, String> 
	{
		private ProgressDialog progressDialog;
		
		@Override
		protected void onPreExecute() 
		{
			progressDialog = CommonFunctions.showProgressDialog(activity,R.layout.custom_dialog);
		}

		@Override
		protected String doInBackground(Void... arg0) 
		{
			// Set on the background thread and cleared in onPostExecute on the UI thread; the
			// click handler reads it to block a second ledger, reprint or cancel request.
			requestRunning = true; 
			return fetchSummaryLedger();
		}

		@Override
		protected void onPostExecute(String resp)   
		{
			requestRunning = false;
			if (progressDialog != null && progressDialog.isShowing()) 
			{
				progressDialog.dismiss();
			}
			Intent intent = new Intent(activity, ActivityWebview.class);
        	Bundle bundle = new Bundle();
			bundle.putString("title","Summarized Ledger");
			bundle.putString("url", "");
			bundle.putString("htmlData",resp);
			intent.putExtras(bundle);
			activity.startActivity(intent);
		}
	}
	
	
	/**
	 * Posts a prepared body to a result URL, decrypts the reply with AesCipher and shows it as
	 * HTML titled with the given title; it does not use requestRunning, so repeated taps can start
	 * several of these at once.
	 */
	private class TodayResultTask extends AsyncTask<Void, Void, String> 
	{
		public String title="";
		public String url ="";
		public String postData ="";
		private ProgressDialog progressDialog;
		
		public TodayResultTask(String title,String url,String postData)
		{
			this.title = title;
			this.url = url;
			this.postData = postData;
		}
		
		@Override
		protected void onPreExecute() 
		{
			progressDialog = CommonFunctions.showProgressDialog(activity,R.layout.custom_dialog);
		}
		
		/**
		 * Returns an empty string when sendPost throws, and that empty string is still passed to
		 * the decrypt step.
		 */
		protected String fetchResult() 
		{
			String response = new String();
			try {
				UrlPoster rp = new UrlPoster(activity);
				response = rp.sendPost(url, postData);
			}
			catch (Exception e) 
			{
				e.printStackTrace();
			}
			return response;
		}
		
		@Override
		protected String doInBackground(Void... arg0) 
		{
			return fetchResult();
		}

		@Override
		protected void onPostExecute(String resp)   
		{
			if (progressDialog != null && progressDialog.isShowing()) 
			{
				progressDialog.dismiss();
			}
			
			// Decrypting happens on the UI thread after the dialog is dismissed, before the reply
			// is handed to the web view screen.
			resp = AesCipher.decrypt(resp);
			Intent intent = new Intent(activity, ActivityWebview.class);
        	Bundle bundle = new Bundle();
			bundle.putString("title",title);
			bundle.putString("url", "");
			bundle.putString("htmlData",resp);
			intent.putExtras(bundle);
			activity.startActivity(intent);
			
		}
	}
	
	/**
	 * Fetches the day's coupons for the retailer and opens ActivityCoupanReprint when the reply
	 * starts with SUCCESS.
	 */
	private class CouponPrintTask extends AsyncTask<Void, Integer, String>
    {
		protected String fetchCoupon() 
		{
			String response = "";
			try {
					
				String url = "http://" + AppConfig.serverHost + AppConfig.couponFolder;
				UrlPoster rp = new UrlPoster(activity);
				// Each value is URL-encoded as UTF-8 before being joined into the form body, so
				// codes with spaces or symbols reach the server intact.
				String data = "action=" + URLEncoder.encode("printCoupan", "UTF-8");
				data=data + "&agentcode=" + URLEncoder.encode(AppSettings.getRetailerCode(), "UTF-8")
						+ "&drawdate=" +URLEncoder.encode(DateTimeHelper.getCurrentDateOnly(), "UTF-8");
				response = rp.sendPost(url+"coupan_print_retailer.php", data);
			}
			catch (Exception e) 
			{	
				e.printStackTrace();
			}
			return response;
		}

		@Override
		protected String doInBackground(Void... params) 
		{
			return fetchCoupon();
		}

		/**
		 * Dismisses the dialog that the click handler opened; a reply that fails
		 * ServerResponseChecker is shown as an error, with null or blank text replaced by a fixed
		 * message so the alert is never empty.
		 */
		protected void showCoupon(String resp)   
		{
				if (progressDialog != null && progressDialog.isShowing()) 
				{
					progressDialog.dismiss();
				}
				System.out.print(resp);
				if (!ServerResponseChecker.isValidResponse(resp))
				{
					if (resp == null || resp.trim().equals("")) 
						resp = "Invalid Server responce.";
						
					CommonFunctions.showAlertDialog(resp, activity, "Error");	
				}
				else if (resp.split("<br>")[0].toUpperCase().equalsIgnoreCase("SUCCESS"))
				{
					try {
						Intent intent = new Intent(activity, ActivityCoupanReprint.class);
						Bundle bundle = new Bundle();
						bundle.putString("data", resp);
						intent.putExtras(bundle);
						activity.startActivity(intent);
					} 
					catch (Exception e) 
					{
						e.printStackTrace();
					}
				}
				else 
				{
					CommonFunctions.showAlertDialog(resp, activity, "User Notification");
				}
			
		}

		@Override
		protected void onPostExecute(String resp) 
		{
			showCoupon(resp);
		}
    }
	
	/**
	 * Deletes the image files from the app's files directory and then shows a success toast; as a
	 * raw AsyncTask its parameters and result are plain Objects, cast back to Void[] and String.
	 */
	private class ClearDataTask extends AsyncTask
	{
		private ProgressDialog progressDialog;
		
		@Override
		protected void onPreExecute() 
		{
			super.onPreExecute();
			progressDialog = CommonFunctions.showProgressDialog(activity,R.layout.custom_dialog);
		}
		
		protected String clearCachedImages(Void... params) 
		{
			publishProgress();
			File appFiles = activity.getFilesDir();
			// A file is deleted when its name contains ".png", ".jpg" or ".jpeg" anywhere, so a
			// name such as "a.png.bak" is also removed; other files stay.
			if(appFiles.exists())
			{
				 File[] filesList = appFiles.listFiles();
				  
				  for(int i=0; i<filesList.length; i++)
				  {
					 if((filesList[i]).getName().contains(".png") 
							 || (filesList[i]).getName().contains(".jpg") 
							 || (filesList[i]).getName().contains(".jpeg"))
					 {
						 (filesList[i]).delete();
					}
				  }
			}
			
			File[] filesList = appFiles.listFiles();
			  for(int i=0; i<filesList.length; i++)
			  {
			 }
			
			return "";
		}
		
		@Override
        protected String doInBackground(Object... params) 
        {
			// The click handler passes a Void array, so this cast succeeds; the returned empty
			// string only signals completion.
			return clearCachedImages((Void[]) params);
        }
		
		/**
		 * Always reports success, since clearCachedImages returns an empty string whatever was
		 * deleted.
		 */
		protected void onClearFinished(String resp) 
		{
			if (progressDialog != null && progressDialog.isShowing()) {
				progressDialog.dismiss();
			}
			CommonFunctions.showToast(activity,"Data cleared Successfully", Toast.LENGTH_SHORT,Gravity.CENTER);
		}
        
        @Override
        protected void onPostExecute(Object result) 
        {
        	onClearFinished((String)result);
        }
}
 
    
}
