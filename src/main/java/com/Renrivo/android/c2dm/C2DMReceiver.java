/*
 * Receives push payloads from the base receiver, parses each into a push model and routes it by
 * its type field. A test push goes to the test manager. While an activity is in the foreground,
 * the message is rebroadcast to the app. Otherwise it is stored in the message manager and posted
 * as a system notification, or, for payments, triggers a data request. Non-intercom foreground
 * broadcasts and background type "1" messages pass through two static debouncing handlers, so of a
 * burst arriving within a second only the last is handled. showNotification picks sound, vibration
 * and speech from per-type preferences and adds previous/next actions for paging through stored
 * messages, while the registration callbacks keep the ID and push status in preferences.
 */
package com.Renrivo.android.c2dm;

import android.annotation.SuppressLint;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.support.v4.app.NotificationCompat;
import android.text.TextUtils;
import android.text.format.Time;

import com.Renrivo.android.C2DMLibrary.C2DMBaseReceiver;
import com.Renrivo.android.database.manager.DBInterComManager;
import com.Renrivo.android.database.manager.DBNewsManager;
import com.Renrivo.android.helpers.Logger;
import com.Renrivo.android.helpers.StaticMethods;
import com.Renrivo.android.slitte.Globals;
import com.Renrivo.android.slitte.R;
import com.Renrivo.android.slitte.SlitteApp;
import com.Renrivo.android.slitte.SlitteSplashScreenActivity;
import com.Renrivo.android.slitte.json.push.JsonPushBaseModel;
import com.Renrivo.android.slitte.manager.TestpushManager;
import com.Renrivo.android.slitte.manager.TextToSpeechManager;
import com.Renrivo.android.slitte.service.SlitteDataService;
import com.Renrivo.android.slitte.utils.Preferences;
import com.Renrivo.android.utils.thread.TaskExecutor;

import java.util.ArrayList;
import java.util.Random;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONObject;

public class C2DMReceiver extends C2DMBaseReceiver {

	/**
	 * Both handlers are static, so all instances share their pending tasks. Keeping two separate
	 * handlers stops a foreground broadcast from cancelling a pending background notification, and
	 * the reverse.
	 */
	private static final RequestHandler m_requestHandlerBackground = new RequestHandler();

	private static final RequestHandler m_requestHandlerForground = new RequestHandler();

	private static C2DMReceiver m_Instance = null;

	private static TextToSpeechManager m_textToSpeechManager = null;
	
	public static final String PREF_C2DM_REGISTRATION_ID = "C2DMRegistrationID";
	
	/**
	 * Every construction reassigns the static speech manager that showNotification reads when
	 * text-to-speech is enabled.
	 */
	public C2DMReceiver() {
		super("YOUR_GCM_SENDER_ID");
		m_textToSpeechManager = TextToSpeechManager.getInstance(SlitteApp.getAppContext().getApplicationContext());
		Logger.enter();
	}

	/**
	 * Creates the receiver on the first call and returns the same one afterwards.
	 */
	public static C2DMReceiver getInstance() {
		if (m_Instance == null)
			m_Instance = new C2DMReceiver();
		return m_Instance;
	}

	@Override
	protected void handlePayload(final Context _context, String _strPayLoad) {
		Logger.enter();
		Logger.i("PayLoad: " + _strPayLoad);
		final JsonPushBaseModel jsonPushMessage;
		try {
			// A payload that is not valid JSON, or that the model constructor rejects, is logged
			// and dropped with nothing shown.
			jsonPushMessage = new JsonPushBaseModel(new JSONObject(_strPayLoad));
		} catch (Exception e) {
			e.printStackTrace();
			Logger.e(e.getMessage());
			return;
		}

		long lId;
		String tappName;
		final String[] straType;
		// The type field holds a kind and an optional argument separated by ';'. A null type
		// leaves the split null, which skips every branch below except the test-push and
		// foreground ones.
		straType = jsonPushMessage.getT() != null ? jsonPushMessage.getT().split(";") : null;

		lId = -1;
		tappName = null;
		
		// Only a type with at least two parts carries an argument. "ShowTapp;News" sets the tapp
		// name to "News", while "1;42" sets the id to 42. A non-numeric argument leaves the id at
		// -1, which showNotification treats as no id.
		if (straType != null && straType.length >= 2) {
			if (straType[0].equalsIgnoreCase("ShowTapp")) {
				tappName = straType[1];
			} else {
				try {
					lId = Long.parseLong(straType[1]);
				} catch (NumberFormatException e) {
					e.printStackTrace();
				}
			}
		}
		// Checks run in order, so a test push wins even when the app is in the foreground, and the
		// foreground case wins over storing and notifying.
		if ("testpush".equalsIgnoreCase(jsonPushMessage.getT())) {
			TestpushManager.getInstance().onTestpushReceived();
		} else if (SlitteApp.isActivityInForground()) {
			// An intercom message in the foreground also starts the data service with the intercom
			// extra before the broadcast goes out.
			if ("IntercomNoti".equals(jsonPushMessage.getT())) {
				Intent loadInterComThreadsIntent = new Intent(SlitteApp.getAppContext(), SlitteDataService.class);
				loadInterComThreadsIntent.putExtra("SLITTE_INTERCOM", "");
				startService(loadInterComThreadsIntent);
			}

			// The request code travels as the enum ordinal, so reordering that enum changes the
			// value receivers see.
			Globals.eRequestCodes eCode = Globals.eRequestCodes.PushMessage;
			if ("IntercomNoti".equals(jsonPushMessage.getT()))
				eCode = Globals.eRequestCodes.InterComNoti;

			final Intent broadcastIntent = new Intent();
			broadcastIntent.setAction("com.Renrivo.android.slitte.broadcast_input_intent");
			broadcastIntent.putExtra("requestcode", eCode.ordinal());
			broadcastIntent.putExtra("ignoretapps", jsonPushMessage.getB());
			if ("IntercomNoti".equals(jsonPushMessage.getT()))
				broadcastIntent.putExtra("message", "Intercom: " + jsonPushMessage.getAps().getAlert());
			else
				broadcastIntent.putExtra("message", jsonPushMessage.getAps().getAlert());

			broadcastIntent.putExtra("type", jsonPushMessage.getT());
			// Intercom broadcasts are sent at once. Other broadcasts go through the foreground
			// handler, so when several arrive within a second only the last one is sent.
			if ("IntercomNoti".equals(jsonPushMessage.getT()))
				sendBroadcast(broadcastIntent);
			else {
				// Any sound other than "a.caf" (case-insensitive) relabels the broadcast type as
				// "GoalNoti". A missing sound keeps the original type.
				if (jsonPushMessage.getAps().getSound() != null && !jsonPushMessage.getAps().getSound().equalsIgnoreCase("a.caf"))
					broadcastIntent.putExtra("type", "GoalNoti");
				m_requestHandlerForground.addTask(new Runnable() {

					public void run() {
						sendBroadcast(broadcastIntent);
					}
				});
			}
		} else if (straType != null && straType[0] != null && !straType[0].equals("PaymentNotification")) {
			// Type "1" messages are debounced by the background handler: if another arrives within
			// a second, the earlier one is neither stored nor shown.
			if (straType[0].equals("1")) {
				// Copies into final locals so the anonymous task can capture them.
				final long lFinalId = lId;
				final JsonPushBaseModel finalPushModel = jsonPushMessage;
				final String strFinalType = straType[0];
				final String fTappName = tappName;
				m_requestHandlerBackground.addTask(new Runnable() {

					public void run() {
						if (!finalPushModel.getT().equals("IntercomNoti")) {
							Logger.e("FinalPushModel : T=" + finalPushModel.getT() + " APS=" + finalPushModel.getAps().getAlert());
							// The index is the list size before adding, so the first stored
							// message gets 0. showNotification derives the position summary and
							// the previous/next targets from it.
							finalPushModel.setIndex(C2DMMessageManager.getInstance().getAllNotifications().size());
							C2DMMessageManager.getInstance().addPushMessages(finalPushModel);

							// Only a positive id is also saved as news, so -1 from a missing or
							// unparsable argument, or 0, is skipped.
							if (lFinalId > 0)
								DBNewsManager.getInstance().addNews(finalPushModel);
						} else {
							finalPushModel.setIndex(C2DMMessageManager.getInstance().getAllInterComNotifications().size());
							C2DMMessageManager.getInstance().addPushInterComMessages(finalPushModel);									
						}

						showNotification(_context, finalPushModel, strFinalType, lFinalId, fTappName, false, null, true);
					}
				});
			} else {
				// Other types are stored and shown at once, with no debounce. An intercom message
				// goes into its own list, so the two kinds are indexed and paged separately.
				if (!jsonPushMessage.getT().equals("IntercomNoti")) {
					jsonPushMessage.setIndex(C2DMMessageManager.getInstance().getAllNotifications().size());
					C2DMMessageManager.getInstance().addPushMessages(jsonPushMessage);
				} else {
					jsonPushMessage.setIndex(C2DMMessageManager.getInstance().getAllInterComNotifications().size());
					C2DMMessageManager.getInstance().addPushInterComMessages(jsonPushMessage);									
				}
				showNotification(_context, jsonPushMessage, straType[0], lId, tappName, false, null, true);
			}
		} else if (straType != null && straType[0] != null && straType[0].equals("PaymentNotification")) {
			// Payment notifications post no notification here; they only request fresh Ticker data
			// from the data service.
			startService(SlitteDataService.DataIntentFactory.createDataRequestIntent(Globals.eDataTypes.Ticker));
		}
	}

	@Override
	public void setC2DMStatusInPrefs(Context _context, eC2DMRegStati _eC2dmRegStatus) {
		Logger.enter();
		StaticMethods.setC2DMStatusInPrefs(_context, _eC2dmRegStatus);
	}

	@Override
	protected void dontUsePush(Context _context) {
		Logger.enter();
		// Records that push is not in use by storing the NO_PUSH status; onUnregistered calls this
		// after clearing the ID.
		StaticMethods.setC2DMStatusInPrefs(_context, eC2DMRegStati.NO_PUSH);
	}

	@Override
	public boolean onRegistrered(Context _context, String _strRegistrationId) {
		Logger.enter();
		Logger.i("Registration-ID: " + _strRegistrationId);
        // The ID is stored before it is checked, so a null or empty ID also overwrites the saved
        // one.
        StaticMethods.setC2DMRegistrationIDInPrefs(_context, _strRegistrationId);
		boolean isRegistered = false;
		// A non-empty ID notifies the app with the PushRegistration request code and returns true.
		// Otherwise the status becomes C2DM_REG_TRY_AGAIN and the method returns false.
		if (_strRegistrationId != null && _strRegistrationId.length() != 0) {
			final Intent intent = new Intent();
			intent.setAction("com.Renrivo.android.slitte.broadcast_input_intent");
			intent.putExtra("requestcode", Globals.eRequestCodes.PushRegistration.ordinal());
			sendBroadcast(intent);
			isRegistered = true;
		} else {
			Logger.e("RegistrationID == null");
			StaticMethods.setC2DMStatusInPrefs(_context, eC2DMRegStati.C2DM_REG_TRY_AGAIN);
		}
		return isRegistered;
	}

	@Override
	public void onUnregistered(Context _context) {
		Logger.enter();
		Logger.i("C2DM unregistered");
        // Clears the stored ID to an empty string first, then sets the NO_PUSH status through
        // dontUsePush.
        StaticMethods.setC2DMRegistrationIDInPrefs(_context, "");
		dontUsePush(_context);
	}

	@Override
	protected void showPushErrorMessage(Context _context, String _strErrorMessage) {
		// Only logs the call, so registration errors show nothing to the user.
		Logger.enter();
	}

	/**
	 * Builds and posts the notification for one stored message. The message's index must already
	 * be set, because the paging actions and the "n/m" summary come from it and from the size of
	 * the matching stored list.
	 */
	@SuppressLint("InlinedApi")
	public void showNotification(Context _context, JsonPushBaseModel _jsonPushMessage, String _strType, long _lId, String _tappName, boolean _fIsHighPrio, Bitmap _bitmap, boolean _bPlaySoundAndVibrate) {
		Logger.enter();
		int icon = R.drawable.push;
		String strMessage = _jsonPushMessage.getAps().getAlert();

		// The "Intercom: " prefix is applied once here and so appears in the ticker, the body and
		// the text extra alike.
		if(_strType.equals("IntercomNoti")) {
			strMessage = "Intercom: "+strMessage;
		}
		String strTickerText = strMessage;
		String strFirstLine = _context.getString(R.string.location_name);
		String strSecondLine = strMessage;
		// Tapping opens the splash screen. Its action tells intercom taps apart from others, and
		// it carries the text, type, tapp name and, when present, the id.
		final Intent notificationIntent = new Intent(_context, SlitteSplashScreenActivity.class);
		if(_strType.equals("IntercomNoti"))
			notificationIntent.setAction("com.Renrivo.android.slitte.SPLASH_INTENT_INTERCOM");
		else 
			notificationIntent.setAction("com.Renrivo.android.slitte.SPLASH_INTENT_NOTIFICATION");

		notificationIntent.putExtra("text", strMessage);
		notificationIntent.putExtra("type", _strType);
		notificationIntent.putExtra("tappname", _tappName);

		if (_lId != -1) {
			notificationIntent.putExtra("id", _lId);
		}
		// A request code taken from the current time keeps each content PendingIntent separate.
		// With flags 0, a repeated code on a matching intent would return the earlier
		// PendingIntent with its old extras.
		final PendingIntent contentIntent = PendingIntent.getActivity(_context, (int) System.currentTimeMillis(), notificationIntent, 0);
		int nLightColor = _context.getResources().getColor(R.color.tabstrip_background);

		final NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(_context);
		// From Lollipop on, an integer resource chooses the small icon (1 selects push, anything
		// else the other drawable) and a large icon is added. Older versions use push alone.
		if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.LOLLIPOP){
			if(_context.getResources().getInteger(R.integer.icontransparence) ==1)
			notificationBuilder.setSmallIcon(R.drawable.push);
			else
			notificationBuilder.setSmallIcon(R.drawable.push_chayns);
			
			notificationBuilder.setLargeIcon(BitmapFactory.decodeResource(_context.getResources(),R.drawable.icon_96x96));
			
		}
		else notificationBuilder.setSmallIcon(icon);
		notificationBuilder.setTicker(strTickerText);
		notificationBuilder.setContentTitle(strFirstLine);
		notificationBuilder.setContentText(strSecondLine);
		// The light blinks 500 ms on and 5000 ms off in the tab strip background colour.
		notificationBuilder.setLights(nLightColor, 500, 5000);
		Time tTempTime = new Time();
		tTempTime.setToNow();
		long lTimestamp = tTempTime.toMillis(true);
		notificationBuilder.setWhen(lTimestamp);
		notificationBuilder.setContentIntent(contentIntent);
		notificationBuilder.setAutoCancel(true);

		// Each flag starts false and is turned on only by the preferences of the matching type,
		// all of which default to off.
		if (_bPlaySoundAndVibrate) {
			boolean addSound = false;
			boolean addVibrate = false;
			boolean addSpeach = false;
			if (_strType.equals("IntercomNoti")) {
				if (Preferences.getPreference(SlitteApp.getAppContext(), "PREFERENCES_PUSH_SETTINGS_INTERCOM_SOUND", false)) {
					addSound = true;
				}
				if (Preferences.getPreference(SlitteApp.getAppContext(), "PREFERENCES_PUSH_SETTINGS_INTERCOM_VIBRATE", false)) {
					addVibrate = true;
				}
				if (Preferences.getPreference(SlitteApp.getAppContext(), "PREFERENCES_PUSH_SETTINGS_INTERCOM_TEXT2SPEECH", false)) {
					addSpeach = true;
				}
			}
			if (_strType.equals("OrderNotification")) {
				if (Preferences.getPreference(SlitteApp.getAppContext(), "PREFERENCES_PUSH_SETTINGS_ORDER_SOUND", false)) {
					addSound = true;
				}
				if (Preferences.getPreference(SlitteApp.getAppContext(), "PREFERENCES_PUSH_SETTINGS_ORDER_VIBRATE", false)) {
					addVibrate = true;
				}
			}
			// Goal pushes are type "1" with sound x.caf, y.caf or z.caf. If the goal preference
			// (default on) is switched off, the method returns before anything is posted.
			if (_strType.equals("1") && _jsonPushMessage.getAps() != null && _jsonPushMessage.getAps().getSound() != null && (_jsonPushMessage.getAps().getSound().equalsIgnoreCase("x.caf") || _jsonPushMessage.getAps().getSound().equalsIgnoreCase("y.caf") || _jsonPushMessage.getAps().getSound().equalsIgnoreCase("z.caf"))) {
				if (!Preferences.getPreference(SlitteApp.getAppContext(), "PREFERENCES_PUSH_SETTINGS_GOAL", true))
					return;
				if (Preferences.getPreference(SlitteApp.getAppContext(), "PREFERENCES_PUSH_SETTINGS_GOAL_SOUND", false)) {
					addSound = true;
				}
				if (Preferences.getPreference(SlitteApp.getAppContext(), "PREFERENCES_PUSH_SETTINGS_GOAL_VIBRATE", false)) {
					addVibrate = true;
				}
				if (Preferences.getPreference(SlitteApp.getAppContext(), "PREFERENCES_PUSH_SETTINGS_GOAL_TEXT2SPEECH", false)) {
					addSpeach = true;
				}
			} else if (_strType.equals("1") || _strType.contains("rss-Tapp")) {
				if (Preferences.getPreference(SlitteApp.getAppContext(), "PREFERENCES_PUSH_SETTINGS_NEWS_SOUND", false)) {
					addSound = true;
				}
				if (Preferences.getPreference(SlitteApp.getAppContext(), "PREFERENCES_PUSH_SETTINGS_NEWS_VIBRATE", false)) {
					addVibrate = true;
				}
			}
			if (_strType.equals("2")) {
				if (Preferences.getPreference(SlitteApp.getAppContext(), "PREFERENCES_PUSH_SETTINGS_EVENTS_SOUND", false)) {
					addSound = true;
				}
				if (Preferences.getPreference(SlitteApp.getAppContext(), "PREFERENCES_PUSH_SETTINGS_EVENTS_VIBRATE", false)) {
					addVibrate = true;
				}
			}
			// Payment notifications share the order sound and vibrate settings.
			if (_strType.equals("PaymentNotification")) {
				if (Preferences.getPreference(SlitteApp.getAppContext(), "PREFERENCES_PUSH_SETTINGS_ORDER_SOUND", false)) {
					addSound = true;
				}
				if (Preferences.getPreference(SlitteApp.getAppContext(), "PREFERENCES_PUSH_SETTINGS_ORDER_VIBRATE", false)) {
					addVibrate = true;
				}
			}
			if (addVibrate) {
				// Pattern: no delay, then 100 ms of vibration.
				notificationBuilder.setVibrate(new long[] { 0, 100 });
			}
			if (addSpeach) {
				// Speech starts right away, before the notification is built or posted.
				m_textToSpeechManager.speakMessage(strMessage);
			}
			if (addSound) {
				// The payload's sound name picks a bundled raw resource by case-insensitive match.
				// An empty or missing name sets no sound, and any unknown name falls back to
				// new_notification.
				if (TextUtils.isEmpty(_jsonPushMessage.getAps().getSound())) {
					Logger.i("Kein Push Sound!");
				} else if (_jsonPushMessage.getAps().getSound().equalsIgnoreCase("x.caf")) {
					notificationBuilder.setSound(Uri.parse(ContentResolver.SCHEME_ANDROID_RESOURCE + "://" + _context.getPackageName() + "/" + R.raw.tor));
				} else if (_jsonPushMessage.getAps().getSound().equalsIgnoreCase("y.caf")) {
					notificationBuilder.setSound(Uri.parse(ContentResolver.SCHEME_ANDROID_RESOURCE + "://" + _context.getPackageName() + "/" + R.raw.gegentor));
				} else if (_jsonPushMessage.getAps().getSound().equalsIgnoreCase("z.caf")) {
					notificationBuilder.setSound(Uri.parse(ContentResolver.SCHEME_ANDROID_RESOURCE + "://" + _context.getPackageName() + "/" + R.raw.pfiff));
				} else if (_jsonPushMessage.getAps().getSound().equalsIgnoreCase("i.caf") || _jsonPushMessage.getAps().getSound().equalsIgnoreCase("intercom.caf")) {
					notificationBuilder.setSound(Uri.parse(ContentResolver.SCHEME_ANDROID_RESOURCE + "://" + _context.getPackageName() + "/" + R.raw.intercom));
				} else if (_jsonPushMessage.getAps().getSound().equalsIgnoreCase("b.caf") || _jsonPushMessage.getAps().getSound().equalsIgnoreCase("buchung.caf") || _jsonPushMessage.getAps().getSound().equalsIgnoreCase("booking.caf")) {
					notificationBuilder.setSound(Uri.parse(ContentResolver.SCHEME_ANDROID_RESOURCE + "://" + _context.getPackageName() + "/" + R.raw.buchung));
				} else {
					notificationBuilder.setSound(Uri.parse(ContentResolver.SCHEME_ANDROID_RESOURCE + "://" + _context.getPackageName() + "/" + R.raw.new_notification));
				}
			}
		}
		// The big-text style wraps the builder, so the notification is built through the style
		// below and shows the full text when expanded.
		final NotificationCompat.BigTextStyle notificationStyle = new NotificationCompat.BigTextStyle(notificationBuilder);
		notificationStyle.setBigContentTitle(strFirstLine);
		notificationStyle.bigText(strSecondLine);

		final Notification notification;
		if(_strType.equalsIgnoreCase("IntercomNoti")) {

			// For page admins the summary shows the unread intercom thread count with a singular
			// or plural string, and nothing at zero. The paging summary below replaces it when
			// more than one intercom message is stored.
			if(Preferences.getPreference(SlitteApp.getAppContext(),"PREFERENCES_USER_IS_PAGE_ADMIN", false)){
				final int iUnreadCount = DBInterComManager.getInstance().getUnreadInterComThreadsCount();
				if(iUnreadCount > 0) {
					if(iUnreadCount == 1) {
						notificationStyle.setSummaryText(iUnreadCount + SlitteApp.getAppContext().getString(R.string.unread_thread));	
					}
					else {
						notificationStyle.setSummaryText(iUnreadCount + SlitteApp.getAppContext().getString(R.string.unread_threads));
					}
				}
			}
			// Paging actions appear only with two or more stored messages. With index 4 of 5
			// messages, next stays at 4 (clamped to the last), previous is 3 and the summary reads
			// "5/5". With index 0, previous stays 0.
			final ArrayList<JsonPushBaseModel> alDataModel = new ArrayList<JsonPushBaseModel>();
			alDataModel.addAll(C2DMMessageManager.getInstance().getAllInterComNotifications());
			if (alDataModel.size() > 1) {
				final Intent nextMailIntent = new Intent(_context, ShowNextNotificationBroadcastReceiver.class);
				nextMailIntent.setAction("com.Renrivo.android.PENDING_ACTION");
				nextMailIntent.putExtra("intent_extra_use_intercom", true);
				nextMailIntent.putExtra("intent_extra_notification_id", (_jsonPushMessage.getIndex()) < alDataModel.size() - 1 ? _jsonPushMessage.getIndex() + 1 : alDataModel.size() - 1);
				// Request code 1 keeps the intercom PendingIntents apart from the regular ones
				// with code 0, whose intents differ only in extras. FLAG_UPDATE_CURRENT refreshes
				// the target index for each new notification, and next and previous stay apart
				// because they target different receivers.
				final PendingIntent pendingNextMailIntentInterCom = PendingIntent.getBroadcast(_context, 1, nextMailIntent, PendingIntent.FLAG_UPDATE_CURRENT);
				final Intent prevMailIntent = new Intent(_context, ShowPrevNotificationBroadcastReceiver.class);
				prevMailIntent.setAction("com.Renrivo.android.PENDING_ACTION");
				prevMailIntent.putExtra("intent_extra_use_intercom", true);
				prevMailIntent.putExtra("intent_extra_notification_id", (_jsonPushMessage.getIndex()) <= 0 ? 0 : (_jsonPushMessage.getIndex()) - 1);
				final PendingIntent pendingPrevMailIntentInterCom = PendingIntent.getBroadcast(_context, 1, prevMailIntent, PendingIntent.FLAG_UPDATE_CURRENT);
				notificationBuilder.addAction(R.drawable.bttn_icon_arrowleft, _context.getString(R.string.prev_captionbar_message), pendingPrevMailIntentInterCom);
				notificationBuilder.addAction(R.drawable.bttn_icon_arrowright, _context.getString(R.string.next_captionbar_message), pendingNextMailIntentInterCom);

				notificationStyle.setSummaryText((_jsonPushMessage.getIndex() + 1) + "/" + alDataModel.size() + _context.getString(R.string.count_captionbar_messages));
			}
			// Dismissing the notification triggers the counter-clearing receiver, flagged for the
			// intercom list.
			final Intent deleteIntent = new Intent(_context, ClearNotificationCounterBroadcastReceiver.class);
			deleteIntent.putExtra("use_intercom",true );
			notificationBuilder.setDeleteIntent(PendingIntent.getBroadcast(_context, 1, deleteIntent, 0));
			notificationBuilder.setAutoCancel(true);
			notification = notificationStyle.build();
			final NotificationManager notificationManager = (NotificationManager) _context.getSystemService(Context.NOTIFICATION_SERVICE);
			// A fixed id means each new intercom notification replaces the previous one instead of
			// stacking.
			notificationManager.notify(14210, notification);
		} else {
			// Regular messages page through the general list the same way, but use request code 0
			// and no intercom extra.
			final ArrayList<JsonPushBaseModel> alDataModel = new ArrayList<JsonPushBaseModel>();
			alDataModel.addAll(C2DMMessageManager.getInstance().getAllNotifications());
			if (alDataModel.size() > 1) {
				final Intent nextMailIntent = new Intent(_context, ShowNextNotificationBroadcastReceiver.class);
				nextMailIntent.setAction("com.Renrivo.android.PENDING_ACTION");
				nextMailIntent.putExtra("intent_extra_notification_id", (_jsonPushMessage.getIndex()) < alDataModel.size() - 1 ? _jsonPushMessage.getIndex() + 1 : alDataModel.size() - 1);
				final PendingIntent pendingNextMailIntent = PendingIntent.getBroadcast(_context, 0, nextMailIntent, PendingIntent.FLAG_UPDATE_CURRENT);
				final Intent prevMailIntent = new Intent(_context, ShowPrevNotificationBroadcastReceiver.class);
				prevMailIntent.setAction("com.Renrivo.android.PENDING_ACTION");
				prevMailIntent.putExtra("intent_extra_notification_id", (_jsonPushMessage.getIndex()) <= 0 ? 0 : (_jsonPushMessage.getIndex()) - 1);
				final PendingIntent pendingPrevMailIntent = PendingIntent.getBroadcast(_context, 0, prevMailIntent, PendingIntent.FLAG_UPDATE_CURRENT);
				notificationBuilder.addAction(R.drawable.bttn_icon_arrowleft, _context.getString(R.string.prev_captionbar_message), pendingPrevMailIntent);
				notificationBuilder.addAction(R.drawable.bttn_icon_arrowright, _context.getString(R.string.next_captionbar_message), pendingNextMailIntent);
				notificationStyle.setSummaryText((_jsonPushMessage.getIndex() + 1) + "/" + alDataModel.size() + _context.getString(R.string.count_captionbar_messages));
			}
			final Intent deleteIntent = new Intent(_context, ClearNotificationCounterBroadcastReceiver.class);
			notificationBuilder.setDeleteIntent(PendingIntent.getBroadcast(_context, 0, deleteIntent, 0));
			notificationBuilder.setAutoCancel(true);
			notification = notificationStyle.build();
			final NotificationManager notificationManager = (NotificationManager) _context.getSystemService(Context.NOTIFICATION_SERVICE);
			// A different fixed id lets one intercom and one regular notification be visible
			// together, each replaced by the next of its kind.
			notificationManager.notify(6515, notification);
		}
	}

	/**
	 * These messages are read from string resources through the application context, so they
	 * follow the app's current locale.
	 */
	@Override
	protected String getAccountMissingMessage() {
		return SlitteApp.getAppContext().getString(R.string.no_google_acc_found);
	}

	@Override
	protected String getAuthenticationFailedMessage() {
		return SlitteApp.getAppContext().getString(R.string.wrong_google_acc_password);
	}

	@Override
	protected String getTooManyRegistrationsMessage() {
		return SlitteApp.getAppContext().getString(R.string.tomany_apps_which_get_receive_messages);
	}

	/**
	 * Debounces tasks with a daemon timer, then runs the surviving task through TaskExecutor.
	 */
	private static class RequestHandler {

		private long m_lRandomTime;

		private Timer m_timer;

		public RequestHandler() {
			Logger.enter();
			// nextInt(45) gives 0 to 44, so the value lies between 15 and 59. executeTask logs it
			// multiplied by 1000.
			m_lRandomTime = (new Random()).nextInt(45) + 15;
		}

		// Each new task cancels the pending one, so only the latest runs, one second after the last call.
		public void addTask(final Runnable _task) {
			Logger.enter();
			// Stopping the previous timer first drops any task still waiting. The new timer is a
			// daemon, so it does not keep the process alive.
			StaticMethods.stopTimer(m_timer);
			m_timer = new Timer(true);
			m_timer.schedule(new TimerTask() {

				@Override
				public void run() {
					executeTask(_task);
				}
			}, 1000);
		}

		public void executeTask(final Runnable _task) {
			Logger.enter("Random Time: " + m_lRandomTime * 1000);
			// Hands the task to a fresh daemon timer after 10 ms, which then runs it through
			// TaskExecutor.executeSynchronous from that timer's thread.
			new Timer(true).schedule(new TimerTask() {

				@Override
				public void run() {
					TaskExecutor.executeSynchronous(_task);
				}
			}, 10);
		}
	}
}
