/*
 * Server replacement: stands in for the location's servers (portal.service.example and the other hosts in stubs/hosts,
 * which all resolve to 127.0.0.1). One small program on com.sun.net.httpserver: it computes every answer from its data
 * file (stubs/data/*.json) and from what the app sent, and keeps state (device records, push settings, deleted ticker
 * entries) in memory. Tests start it in-process with start(File) and end it with stop(); main() serves a data file until
 * the process is killed.
 *
 * Routes: a handler is found by "host + path" first (for paths that collide between hosts), then by path, then by host
 * alone (hosts whose every path is answered alike, e.g. images.example). Unknown requests get 404 and a line on stderr.
 * Further areas add their endpoints in registerRoutes() as further handler methods.
 * pool.ntp.org: an SNTP server on UDP 127.0.0.1:123 answers with the machine's clock (listenNtp).
 */
package com.Renrivo.android.stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetSocketAddress;
import java.net.URI;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.KeyStore;
import java.security.MessageDigest;
import java.text.SimpleDateFormat;
import java.time.Instant;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TreeSet;
import java.util.UUID;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.GZIPOutputStream;

import javax.imageio.ImageIO;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

import org.json.JSONArray;
import org.json.JSONObject;

public class SlitteServer
{
	/** base paths of the portal's functions (live and QA, see NetworkConnectorInterface) */
	private static final String[] MISC_PATHS = {"/SlitteFBapp/Misc/", "/qa/Chaynsapp/Misc/"};

	/** StatusCodes of the answers (ordinals of the app's ResponseStatusType) */
	private static final int STATUS_OK = 0;
	private static final int STATUS_NOT_FOUND = 4;
	private static final int STATUS_NOT_AUTHORIZED = 6;
	private static final int STATUS_INVALID_REQUEST = 7;
	/** the order service's own codes: stock limit ("articleId|maximum"), minimum order value not reached */
	private static final int STATUS_STOCK_LIMIT = 201;
	private static final int STATUS_MIN_ORDER_VALUE = 300;

	/** base paths of the BarForce order service (live and test, see NetworkConnectorInterface) and of order.tkwy.de */
	private static final String[] BARFORCE_PATHS = {"/BarForceWCF/BarForceService.svc/", "/BarForceWCFtest/BarForceService.svc/"};
	private static final String TKWY_PATH = "order.tkwy.de/Service/OrderService.svc/";
	/** ticker ids of the open-order items: this plus the OrderID */
	private static final long ORDER_TICKER_ID = 900000L;

	/** UAC group whose members may delete ticker entries */
	private static final int GROUP_ADMINISTRATORS = 1;
	/** UAC group of the page admins: they see and answer every InterCom thread */
	private static final int GROUP_PAGE_ADMINS = 3;

	/** the time server's port and packet size (SNTP) */
	private static final int NTP_PORT = 123;
	private static final int NTP_PACKET_SIZE = 48;

	private static final int DEFAULT_IMAGE_SIZE = 64;
	private static final Pattern IMAGE_WIDTH = Pattern.compile("_w(\\d+)(?=\\.[A-Za-z]+$)");

	/** answers a portal function: request body in, response body out (ResponseStatus OK is added when missing) */
	private interface JsonFunction
	{
		JSONObject call(JSONObject _request) throws Exception;
	}

	/** answers a request completely (images, pages, other protocols) */
	private interface Route
	{
		void handle(HttpExchange _exchange) throws Exception;
	}

	/** a refused request: answered with this StatusCode and message */
	private static class Refusal extends Exception
	{
		private static final long serialVersionUID = 1L;

		final int m_iStatusCode;

		Refusal(int _iStatusCode, String _strMessage)
		{
			super(_strMessage);
			m_iStatusCode = _iStatusCode;
		}
	}

	private final JSONObject m_data;
	private final String m_strSiteId;
	private final Map<String, Route> m_routes = new HashMap<String, Route>();
	/** image path (as the data names it) -> {width, height} */
	private final Map<String, int[]> m_imageSizes = new HashMap<String, int[]>();

	// state in memory
	private final JSONArray m_jaTicker;
	private final Map<String, JSONObject> m_devices = new HashMap<String, JSONObject>();
	private final Map<String, JSONObject> m_pushSettings = new HashMap<String, JSONObject>();
	private final Map<String, JSONObject> m_testpushes = new HashMap<String, JSONObject>();
	private final List<String> m_alCalls = new ArrayList<String>();
	/** Facebook user id -> the check-ins posted with his token (graph.facebook.com/me/checkins) */
	private final Map<String, JSONArray> m_checkIns = new HashMap<String, JSONArray>();
	/** PayPal payments begun on PayPal.aspx: id -> {PersonID, Amount, Paid} */
	private final Map<String, JSONObject> m_payPalPayments = new HashMap<String, JSONObject>();
	private final List<String> m_alBodies = new ArrayList<String>();
	/** takeaway and delivery-service reservations by OrderID, and the orders placed (confirmed) */
	private final Map<String, JSONObject> m_reservations = new HashMap<String, JSONObject>();
	private final List<JSONObject> m_orders = new ArrayList<JSONObject>();
	private int m_iNextOrderId = 7001;
	/** Pro: the guest cards (PersonID -> card with balance, Dispo, table, bookings), the unpaid orders, the staff orders */
	private final Map<String, JSONObject> m_proCards = new java.util.LinkedHashMap<String, JSONObject>();
	private final JSONArray m_jaUnpaidOrders = new JSONArray();
	private final JSONArray m_jaStaffOrders = new JSONArray();

	private final List<HttpServer> m_servers = new ArrayList<HttpServer>();
	/** the time server (pool.ntp.org, UDP 123) */
	private DatagramSocket m_ntpSocket;
	private final ExecutorService m_executor = Executors.newCachedThreadPool(r -> {
		Thread thread = new Thread(r, "SlitteServer");
		thread.setDaemon(true);
		return thread;
	});

	private SlitteServer(File _dataFile) throws Exception
	{
		m_data = new JSONObject(readFile(_dataFile));
		m_strSiteId = m_data.getString("SiteID");
		m_jaTicker = m_data.getJSONArray("Ticker");
		collectImageSizes(m_data);
		initPro();
		registerRoutes();
		loadOpenOrders();
	}

	// region start / stop

	/**
	 * Serves the data file on 127.0.0.1: http on port 80 and, when the system property test.keystore names the keystore,
	 * https on port 443.
	 */
	public static SlitteServer start(File _dataFile) throws Exception
	{
		return start(_dataFile, 80, 443);
	}

	/**
	 * Serves the data file on the given ports of 127.0.0.1 (https only with test.keystore set)
	 */
	public static SlitteServer start(File _dataFile, int _iHttpPort, int _iHttpsPort) throws Exception
	{
		SlitteServer server = new SlitteServer(_dataFile);

		try
		{
			server.listen(HttpServer.create(new InetSocketAddress("127.0.0.1", _iHttpPort), 0));

			String strKeystore = System.getProperty("test.keystore");
			if (strKeystore != null && !strKeystore.isEmpty())
			{
				HttpsServer httpsServer = HttpsServer.create(new InetSocketAddress("127.0.0.1", _iHttpsPort), 0);
				httpsServer.setHttpsConfigurator(new HttpsConfigurator(createSslContext(new File(strKeystore))));
				server.listen(httpsServer);
			}

			server.listenNtp(new DatagramSocket(new InetSocketAddress("127.0.0.1", NTP_PORT)));
		}
		catch (Exception e)
		{
			server.stop();
			throw e;
		}
		return server;
	}

	/**
	 * Ends the server; an answer being written is finished first (dispatch holds the same lock)
	 */
	public synchronized void stop()
	{
		for (HttpServer httpServer : m_servers)
		{
			httpServer.stop(0);
		}
		m_servers.clear();
		if (m_ntpSocket != null)
		{
			m_ntpSocket.close();
		}
		m_executor.shutdownNow();
	}

	/**
	 * java SlitteServer <data file> [http port [https port]]: serves the data file until killed (https only with
	 * -Dtest.keystore=<PKCS12 keystore>)
	 */
	public static void main(String[] _args) throws Exception
	{
		if (_args.length < 1)
		{
			System.err.println("usage: SlitteServer <data file> [http port [https port]]");
			System.exit(2);
		}

		int iHttpPort = (_args.length > 1) ? Integer.parseInt(_args[1]) : 80;
		int iHttpsPort = (_args.length > 2) ? Integer.parseInt(_args[2]) : 443;
		start(new File(_args[0]), iHttpPort, iHttpsPort);
		System.out.println("SlitteServer: serving " + _args[0] + " on http://127.0.0.1:" + iHttpPort
				+ (System.getProperty("test.keystore") != null ? " and https://127.0.0.1:" + iHttpsPort : ""));
	}

	private synchronized void listen(HttpServer _httpServer)
	{
		_httpServer.createContext("/", this::dispatch);
		_httpServer.setExecutor(m_executor);
		m_servers.add(_httpServer);
		_httpServer.start();
	}

	/**
	 * SNTP server (RFC 4330) for TimeManager: answers each client request with the machine's clock
	 */
	private synchronized void listenNtp(DatagramSocket _socket)
	{
		m_ntpSocket = _socket;
		m_executor.execute(() -> {
			byte[] abRequest = new byte[NTP_PACKET_SIZE];
			while (!_socket.isClosed())
			{
				try
				{
					DatagramPacket request = new DatagramPacket(abRequest, abRequest.length);
					_socket.receive(request);
					long lReceived = machineTime();
					if (request.getLength() < NTP_PACKET_SIZE || (abRequest[0] & 0x07) != 3)
					{
						continue;
					}

					byte[] abAnswer = new byte[NTP_PACKET_SIZE];
					abAnswer[0] = (byte) ((abRequest[0] & 0x38) | 4);	// LI 0, the client's version, mode 4 (server)
					abAnswer[1] = 1;	// stratum 1: a reference clock
					abAnswer[2] = abRequest[2];	// poll
					abAnswer[3] = (byte) -20;	// precision about 1 µs
					// Root delay and root dispersion (bytes 4 to 11) stay 0, where a real server
					// reports its distance to its reference; with stratum 1 and LOCL the answer
					// passes for an exact reference clock.
					System.arraycopy("LOCL".getBytes(StandardCharsets.US_ASCII), 0, abAnswer, 12, 4);
					writeNtpTime(abAnswer, 16, lReceived);	// reference
					System.arraycopy(abRequest, 40, abAnswer, 24, 8);	// originate = the client's transmit time
					writeNtpTime(abAnswer, 32, lReceived);	// receive
					writeNtpTime(abAnswer, 40, machineTime());	// transmit
					_socket.send(new DatagramPacket(abAnswer, abAnswer.length, request.getSocketAddress()));
				}
				catch (IOException e)
				{
					// closed by stop(), or one failed answer
				}
			}
		});
	}

	/** the machine's clock in ms (java.time: Robolectric's clock for the device does not reach it) */
	private static long machineTime()
	{
		return Instant.now().toEpochMilli();
	}

	/** ms since 1970 as an NTP timestamp (seconds since 1900, 32 bit fraction) */
	private static void writeNtpTime(byte[] _abBuffer, int _iOffset, long _lMillis)
	{
		long lSeconds = _lMillis / 1000 + 2208988800L;
		long lFraction = (_lMillis % 1000) * 0x100000000L / 1000;
		for (int i = 0; i < 4; i++)
		{
			_abBuffer[_iOffset + i] = (byte) (lSeconds >> (24 - 8 * i));
			_abBuffer[_iOffset + 4 + i] = (byte) (lFraction >> (24 - 8 * i));
		}
	}

	/**
	 * TLS over Conscrypt: Robolectric puts Conscrypt first at its first test, and a JDK-TLS server made before that
	 * breaks its first handshake
	 */
	private static SSLContext createSslContext(File _keystore) throws Exception
	{
		char[] acPassword = "changeit".toCharArray();
		KeyStore keyStore = KeyStore.getInstance("PKCS12");
		try (InputStream in = new FileInputStream(_keystore))
		{
			keyStore.load(in, acPassword);
		}

		KeyManagerFactory keyManagerFactory = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
		keyManagerFactory.init(keyStore, acPassword);

		SSLContext sslContext = SSLContext.getInstance("TLS", org.conscrypt.Conscrypt.newProvider());
		sslContext.init(keyManagerFactory.getKeyManagers(), null, null);
		return sslContext;
	}

	// endregion

	// region state for tests

	/** the device record the app sent last with SetDeviceData for this device id, or null */
	public synchronized JSONObject getDevice(String _strUdid)
	{
		return m_devices.get(_strUdid);
	}

	/** the push settings the app sent last with SetPushSettings for this device id, or null */
	public synchronized JSONObject getPushSettings(String _strUdid)
	{
		return m_pushSettings.get(_strUdid);
	}

	/** the test push of this device id: Requested (count of SendTestpush), DeviceToken (the token it goes to), Success (the app's feedback); or null */
	public synchronized JSONObject getTestpush(String _strUdid)
	{
		return m_testpushes.get(_strUdid);
	}

	/** the check-ins the user with this Facebook id posted (graph.facebook.com/me/checkins), empty if none */
	public synchronized JSONArray getCheckIns(String _strFbUserId) throws Exception
	{
		JSONArray jaCheckIns = m_checkIns.get(_strFbUserId);
		return (jaCheckIns == null) ? new JSONArray() : copy(jaCheckIns);
	}

	/** test-only: changes a value of the data, e.g. ("VersionCheck", "StopBelow", 2) or ("Settings", "AllowGoogleAnalytics", 1) */
	public synchronized void setData(String _strSection, String _strKey, Object _value) throws Exception
	{
		m_data.getJSONObject(_strSection).put(_strKey, _value);
	}

	/**
	 * PayPal confirms the person's open payments (the billing stand-in never does so by itself): each is booked onto
	 * the account; returns how many there were
	 */
	public synchronized int confirmPayPalPayments(String _strPersonId) throws Exception
	{
		int iCount = 0;
		for (JSONObject payment : m_payPalPayments.values())
		{
			if (payment.getString("PersonID").equals(_strPersonId) && !payment.getBoolean("Paid"))
			{
				payment.put("Paid", true);
				book(findAccountByPersonId(_strPersonId), "Aufladung per PayPal", payment.getDouble("Amount"));
				iCount++;
			}
		}
		return iCount;
	}

	/** Pro: the orders staff sent (OrderID, TableNo, CardID, Staff*, Total, OrderArticles, TKWYOrderRequest) */
	public synchronized JSONArray getStaffOrders() throws Exception
	{
		return copy(m_jaStaffOrders);
	}

	/** Pro: a guest card as the server keeps it (AccountBalance, TableNo, Bookings), null if unknown */
	public synchronized JSONObject getProCard(String _strPersonId) throws Exception
	{
		JSONObject card = m_proCards.get(_strPersonId);
		return (card == null) ? null : copy(card);
	}

	/** the requests answered so far, each as "METHOD host/path" */
	public synchronized List<String> getCalls()
	{
		return new ArrayList<String>(m_alCalls);
	}

	/** the orders placed so far (and the data's open orders), each as the server keeps it */
	public synchronized List<JSONObject> getOrders() throws Exception
	{
		List<JSONObject> alOrders = new ArrayList<JSONObject>();
		for (JSONObject order : m_orders)
		{
			alOrders.add(copy(order));
		}
		return alOrders;
	}

	/** the bodies of the order requests answered so far, each as "function body" */
	public synchronized List<String> getOrderRequests()
	{
		return new ArrayList<String>(m_alBodies);
	}

	// endregion

	// region routing

	private void registerRoutes()
	{
		// portal.service.example: the app's data load (SlitteDataConnector)
		misc("GetSettings", this::getSettings);
		misc("GetLocation", this::getLocation);
		misc("GetTabs", this::getTabs);
		misc("GetTicker", this::getTicker);
		misc("GetEvents", this::getEvents);
		misc("GetAlbums", this::getAlbums);
		misc("GetArticles", this::getArticles);
		misc("DeleteTickerEntry", this::deleteTickerEntry);
		misc("SetDeviceData", this::setDeviceData);
		misc("SetPushSettings", this::setPushSettings);
		misc("SendTestpush", this::sendTestpush);
		misc("TestpushFeedback", this::testpushFeedback);

		// InterCom (InterComFragment, InterComMessageActivity): two body forms, "ThreadUID" and "threaduid"
		interCom("InterCom_GetThreads", this::getInterComThreads);
		interCom("InterCom_PostMessage", this::postInterComMessage);
		interCom("InterCom_SetReadFlag", this::setInterComReadFlag);

		// customer account (NewAccountFragment): account XML, transfer, BarForce charges, card calls, web pages
		m_routes.put("/login/NetApp/GetAccountData.aspx", this::getAccountData);
		m_routes.put("/login/NetAppDev/GetAccountData.aspx", this::getAccountData);
		m_routes.put("/login/TobitNETApp/GetAccountData.aspx", this::getAccountData);
		m_routes.put("/login/TobitNETApp/Ueberweisung.aspx", this::transferMoney);
		barForceAccount("LoadAccount", this::loadAccount);
		barForceAccount("UseVoucher", this::useVoucher);
		misc("SetPersonRFID", this::setPersonRfid);
		misc("LockCard", this::lockCard);
		misc("CheckCardForUser", this::checkCardForUser);
		misc("LinkAccountWithFacebook", this::linkAccountWithFacebook);
		m_routes.put("/login/TobitNETApp/Lastschrift.aspx", this::setupDebitPage);
		m_routes.put("/login/TobitNETApp/Auszahlung.aspx", this::payOutPage);
		m_routes.put("/login/TobitNETApp/PayPal.aspx", this::payPalPage);
		m_routes.put("cashbox.example/CashBox/tapp", this::cashBoxPage);
		// the order service (OrderSaleActivity, PayBitSystemConnector): BarForce, order.tkwy.de and reverse geocoding (GPSManager)
		order("SendOrder", this::sendOrder);
		order("CancelOrder", this::cancelOrder);
		order("cDevSendOrder", request -> reserve(request, false));
		order("cDevSetAddress", request -> setDeliveryAddress(request, false));
		order("cDevGetTimes", this::getDeliveryServiceTimes);
		order("cDevConfirmOrder", this::confirmDeliveryServiceOrder);
		order("cDevCancelOrder", this::cancelOrder);
		order(TKWY_PATH + "Order", request -> reserve(request, true));
		order(TKWY_PATH + "AddPickupTimes", this::addPickupTimes);
		order(TKWY_PATH + "GetPlaces", this::getPlaces);
		order(TKWY_PATH + "SetDeliveryAddress", request -> setDeliveryAddress(request, true));
		order(TKWY_PATH + "CancelOrder", this::cancelReservation);
		m_routes.put("maps.google.com/maps/api/geocode/json", this::reverseGeocode);

		// images named by the data
		m_routes.put("images.example", this::serveImage);

		// the location's web tapps (URLFragement): a page per web tab of the data
		m_routes.put("tapps.example", this::serveTappPage);
		m_routes.put("infotab.example", this::serveTappPage);
		// graph.facebook.com: the signed-in user (TobitLoginManager), check-ins and profile pictures
		m_routes.put("graph.facebook.com/me", this::graphMe);
		m_routes.put("graph.facebook.com/me/checkins", this::graphCheckIn);
		m_routes.put("graph.facebook.com", this::graphPicture);

		// version gate (ClientVersionChecker), sideload update (APKDownloader), web radio (AudioStreamService)
		m_routes.put("updates.example/iphonerep/versioncheck/versioncheck.aspx", this::versionCheck);
		m_routes.put("apks.example", this::serveApk);
		registerRadio();
		// staff ("Pro"): the order service's cards, unpaid articles and staff orders; PayBit; the account login check
		proOrderService("GetActiveCards", this::getActiveCards);
		proOrderService("GetUnpaidArticles", this::getUnpaidArticles);
		proOrderService("SetArticlePayment", this::setArticlePayment);
		m_routes.put("paybit.example/paybitsystem/CallWBSMethod.aspx", this::callPayBitMethod);
	}

	/** registers a portal function under the live and the QA path; every request must name the data's SiteID */
	private void misc(String _strFunction, JsonFunction _function)
	{
		Route route = exchange -> answerJson(exchange, request -> {
			checkSite(request);
			return _function.call(request);
		});

		for (String strPath : MISC_PATHS)
		{
			m_routes.put(strPath + _strFunction, route);
		}
	}

	private synchronized void dispatch(HttpExchange _exchange) throws IOException
	{
		if (m_servers.isEmpty())
		{
			// stopped while this request waited
			_exchange.close();
			return;
		}

		try
		{
			String strHost = getHost(_exchange);
			String strPath = _exchange.getRequestURI().getPath();
			m_alCalls.add(_exchange.getRequestMethod() + " " + strHost + strPath);

			Route route = m_routes.get(strHost + strPath);
			if (route == null)
			{
				route = m_routes.get(strPath);
			}
			if (route == null)
			{
				route = m_routes.get(strHost);
			}

			if (route == null)
			{
				System.err.println("SlitteServer: no endpoint for " + _exchange.getRequestMethod() + " " + strHost
						+ _exchange.getRequestURI() + " (404)");
				send(_exchange, 404, "text/plain; charset=utf-8", "not found".getBytes(StandardCharsets.UTF_8));
				return;
			}

			route.handle(_exchange);
		}
		catch (Throwable t)
		{
			System.err.println("SlitteServer: error answering " + _exchange.getRequestURI() + ": " + t);
			t.printStackTrace();
			send(_exchange, 500, "text/plain; charset=utf-8", String.valueOf(t).getBytes(StandardCharsets.UTF_8));
		}
		finally
		{
			_exchange.close();
		}
	}

	/** reads the JSON body, lets the function answer and writes its answer with a ResponseStatus */
	private void answerJson(HttpExchange _exchange, JsonFunction _function) throws Exception
	{
		JSONObject response;
		try
		{
			String strBody = new String(readAll(_exchange.getRequestBody()), StandardCharsets.UTF_8).trim();
			JSONObject request = strBody.isEmpty() ? new JSONObject() : new JSONObject(strBody);

			response = _function.call(request);
			if (!response.has("ResponseStatus"))
			{
				response.put("ResponseStatus", status(STATUS_OK, ""));
			}
		}
		catch (Refusal refusal)
		{
			response = new JSONObject();
			response.put("ResponseStatus", status(refusal.m_iStatusCode, refusal.getMessage()));
		}
		catch (org.json.JSONException e)
		{
			response = new JSONObject();
			response.put("ResponseStatus", status(STATUS_INVALID_REQUEST, "invalid JSON: " + e.getMessage()));
		}

		send(_exchange, 200, "application/json; charset=utf-8", response.toString().getBytes(StandardCharsets.UTF_8));
	}

	// endregion

	// region portal functions (SlitteDataConnector)

	/** settings of the location; UACGroups are the groups of the logged-in user, push flags those this device saved */
	private JSONObject getSettings(JSONObject _request) throws Exception
	{
		JSONObject settings = copy(m_data.getJSONObject("Settings"));

		JSONArray jaItems = new JSONArray();
		JSONObject account = findAccount(_request);
		if (account != null)
		{
			JSONArray jaGroupIds = account.getJSONArray("UACGroupIDs");
			for (int i = 0; i < jaGroupIds.length(); i++)
			{
				int iGroupId = jaGroupIds.getInt(i);

				JSONObject item = new JSONObject();
				item.put("GroupID", iGroupId);
				item.put("Name", getGroupName(iGroupId));
				item.put("Active", true);
				jaItems.put(item);
			}
		}
		settings.put("UACGroups", new JSONObject().put("Items", jaItems));

		JSONObject pushSettings = m_pushSettings.get(getUdid(_request));
		if (pushSettings != null)
		{
			for (Iterator<String> it = pushSettings.keys(); it.hasNext(); )
			{
				String strKey = it.next();
				settings.put(strKey, pushSettings.get(strKey));
			}
		}

		return new JSONObject().put("Settings", settings);
	}

	private JSONObject getLocation(JSONObject _request) throws Exception
	{
		JSONObject response = new JSONObject();
		response.put("Location", copy(m_data.getJSONObject("Location")));
		response.put("LocationData", copy(m_data.getJSONObject("LocationData")));
		response.put("Beacons", copy(m_data.getJSONArray("Beacons")));
		if (isProLocation())
		{
			response.put("TerminalProfileData", copy(m_data.getJSONObject("Pro").getJSONObject("Terminal")));
		}
		return response;
	}

	/** all tabs for TimeStamp 0, else the tabs changed since TimeStamp */
	private JSONObject getTabs(JSONObject _request) throws Exception
	{
		JSONArray jaTabs = changedSince(m_data.getJSONArray("Tabs"), "TimeStamp", _request.optLong("TimeStamp"));
		if (isProLocation())
		{
			JSONArray jaProTabs = changedSince(m_data.getJSONObject("Pro").getJSONArray("Tabs"), "TimeStamp", _request.optLong("TimeStamp"));
			for (int i = 0; i < jaProTabs.length(); i++)
			{
				jaTabs.put(jaProTabs.get(i));
			}
		}
		return new JSONObject().put("Tabs", jaTabs);
	}

	/** the ticker entries (main ticker: TappName "", RSS tabs: TappName = tab name) still on the server, and the requester's open orders */
	private JSONObject getTicker(JSONObject _request) throws Exception
	{
		JSONArray jaTicker = copy(m_jaTicker);
		addOrderItems(_request, jaTicker);
		return new JSONObject().put("Ticker", jaTicker);
	}

	/** the location's events and the eTickets of the logged-in user, each with its event */
	private JSONObject getEvents(JSONObject _request) throws Exception
	{
		JSONArray jaEvents = m_data.getJSONArray("Events");
		JSONArray jaETickets = new JSONArray();

		JSONObject account = findAccount(_request);
		if (account != null)
		{
			JSONArray jaAllETickets = m_data.getJSONArray("ETickets");
			for (int i = 0; i < jaAllETickets.length(); i++)
			{
				JSONObject eTicket = jaAllETickets.getJSONObject(i);
				if (!eTicket.getString("FBUserID").equals(account.getString("FBUserID")))
				{
					continue;
				}

				JSONObject answer = new JSONObject();
				answer.put("eTicketID", eTicket.getLong("eTicketID"));
				answer.put("CreationtimeStamp", eTicket.getLong("CreationtimeStamp"));
				answer.put("EventPrice", eTicket.getDouble("EventPrice"));
				answer.put("Event", copy(findById(jaEvents, "ID", eTicket.getLong("EventID"))));
				jaETickets.put(answer);
			}
		}

		JSONObject response = new JSONObject();
		response.put("Events", copy(jaEvents));
		response.put("ETickets", jaETickets);
		return response;
	}

	/** the albums changed since TimeStamp (0 = all) */
	private JSONObject getAlbums(JSONObject _request) throws Exception
	{
		return new JSONObject().put("Albums", changedSince(m_data.getJSONArray("Albums"), "TimeStamp", _request.optLong("TimeStamp")));
	}

	/** the whole article list: areas, groups, option groups, articles and their images */
	private JSONObject getArticles(JSONObject _request) throws Exception
	{
		JSONObject response = new JSONObject();
		response.put("ArticleAreas", copy(m_data.getJSONArray("ArticleAreas")));
		response.put("ArticleGroups", copy(m_data.getJSONArray("ArticleGroups")));
		response.put("ArticleOptionGroups", copy(m_data.getJSONArray("ArticleOptionGroups")));
		response.put("Articles", copy(m_data.getJSONArray("Articles")));
		response.put("Images", copy(m_data.getJSONArray("ArticleImages")));
		response.put("ImageBaseURL", m_data.getString("ArticleImageBaseURL"));
		return response;
	}

	/** removes a ticker entry; only members of the UAC group Administratoren may */
	private JSONObject deleteTickerEntry(JSONObject _request) throws Exception
	{
		JSONObject account = findAccount(_request);
		if (account == null || !isInGroup(account, GROUP_ADMINISTRATORS))
		{
			throw new Refusal(STATUS_NOT_AUTHORIZED, "Nur Administratoren dürfen Einträge löschen.");
		}

		long lTickerId = _request.optLong("TickerID");
		for (int i = 0; i < m_jaTicker.length(); i++)
		{
			if (m_jaTicker.getJSONObject(i).getLong("ID") == lTickerId)
			{
				m_jaTicker.remove(i);
				return new JSONObject();
			}
		}
		throw new Refusal(STATUS_NOT_FOUND, "Eintrag " + lTickerId + " nicht gefunden.");
	}

	/** stores the device record by its UDID */
	private JSONObject setDeviceData(JSONObject _request) throws Exception
	{
		JSONObject deviceData = _request.optJSONObject("DeviceData");
		if (deviceData == null || getString(deviceData, "UDID").isEmpty())
		{
			throw new Refusal(STATUS_INVALID_REQUEST, "DeviceData mit UDID fehlt.");
		}

		m_devices.put(getString(deviceData, "UDID"), copy(deviceData));
		return new JSONObject();
	}

	/** stores the push flags of the requesting device; GetSettings answers them from now on */
	private JSONObject setPushSettings(JSONObject _request) throws Exception
	{
		String strUdid = getUdid(_request);
		if (strUdid.isEmpty())
		{
			throw new Refusal(STATUS_INVALID_REQUEST, "ReqData.DeviceData.UDID fehlt.");
		}

		JSONObject pushSettings = new JSONObject();
		for (String strKey : new String[] {"PushNews", "PushEvents", "PushConfirm", "PushInterCom"})
		{
			if (_request.has(strKey))
			{
				pushSettings.put(strKey, _request.getInt(strKey));
			}
		}

		m_pushSettings.put(strUdid, pushSettings);
		return new JSONObject();
	}

	/**
	 * records a test push for the requesting device, to the push token of its device record ("" while none is known);
	 * Google's delivery of the push ("T":"testpush") is the test's part
	 */
	private JSONObject sendTestpush(JSONObject _request) throws Exception
	{
		String strUdid = getUdid(_request);
		if (strUdid.isEmpty())
		{
			throw new Refusal(STATUS_INVALID_REQUEST, "ReqData.DeviceData.UDID fehlt.");
		}

		JSONObject testpush = m_testpushes.containsKey(strUdid) ? m_testpushes.get(strUdid) : new JSONObject();
		JSONObject device = m_devices.get(strUdid);
		testpush.put("Requested", testpush.optInt("Requested") + 1);
		testpush.put("DeviceToken", (device == null) ? "" : getString(device, "DeviceToken"));
		testpush.remove("Success");
		m_testpushes.put(strUdid, testpush);
		return new JSONObject();
	}

	/** stores whether the test push reached the device; only after a SendTestpush of that device */
	private JSONObject testpushFeedback(JSONObject _request) throws Exception
	{
		JSONObject testpush = m_testpushes.get(getUdid(_request));
		if (testpush == null)
		{
			throw new Refusal(STATUS_INVALID_REQUEST, "Kein Testpush für dieses Gerät angefordert.");
		}

		testpush.put("Success", _request.optBoolean("Success"));
		return new JSONObject();
	}

	// endregion

	// region InterCom (threads, messages and the read flags per user: FBUserIDs in a thread's ReadBy)

	/** registers an InterCom function under the live and the QA path; the body (or its ReqData) must name the data's SiteID */
	private void interCom(String _strFunction, JsonFunction _function)
	{
		Route route = exchange -> answerJson(exchange, request -> {
			JSONObject reqData = request.optJSONObject("ReqData");
			String strSiteId = field(request, "SiteID");
			if (strSiteId.isEmpty() && reqData != null)
			{
				strSiteId = getString(reqData, "SiteID");
			}
			if (!m_strSiteId.equals(strSiteId))
			{
				throw new Refusal(STATUS_INVALID_REQUEST, "Unbekannte SiteID '" + strSiteId + "'.");
			}
			return _function.call(request);
		});

		for (String strPath : MISC_PATHS)
		{
			m_routes.put(strPath + _strFunction, route);
		}
	}

	/** the threads the logged-in user may see (page admins: all), each with its messages and the user's read flags */
	private JSONObject getInterComThreads(JSONObject _request) throws Exception
	{
		JSONObject account = findInterComAccount(_request);
		String strUserId = account.getString("FBUserID");

		JSONArray jaThreads = new JSONArray();
		JSONArray jaAll = m_data.getJSONArray("InterComThreads");
		for (int i = 0; i < jaAll.length(); i++)
		{
			JSONObject thread = jaAll.getJSONObject(i);
			if (!mayRead(account, thread))
			{
				continue;
			}

			JSONObject answer = copy(thread);
			JSONArray jaReadBy = (JSONArray) answer.remove("ReadBy");
			boolean bRead = false;
			for (int j = 0; j < jaReadBy.length(); j++)
			{
				bRead |= strUserId.equals(jaReadBy.getString(j));
			}
			answer.put("ReadFlag", bRead);

			JSONArray jaMessages = answer.getJSONArray("Messages");
			for (int j = 0; j < jaMessages.length(); j++)
			{
				JSONObject message = jaMessages.getJSONObject(j);
				message.put("ReadFlag", bRead || strUserId.equals(getString(message, "FBUserID")));
				answer.put("LastDate", Math.max(answer.optLong("LastDate"), message.getLong("Date")));
			}
			jaThreads.put(answer);
		}
		return new JSONObject().put("Threads", jaThreads);
	}

	/**
	 * adds the message to the thread named (none: a new thread of the user); only page admins answer. The message is
	 * read for its sender and new for everyone else.
	 */
	private JSONObject postInterComMessage(JSONObject _request) throws Exception
	{
		JSONObject account = findInterComAccount(_request);
		String strUserId = account.getString("FBUserID");
		boolean bPageAdmin = isInGroup(account, GROUP_PAGE_ADMINS);

		String strText = field(_request, "Message").trim();
		if (strText.isEmpty())
		{
			throw new Refusal(STATUS_INVALID_REQUEST, "Die Nachricht ist leer.");
		}

		String strName = field(_request, "Name").trim();
		if (strName.isEmpty())
		{
			strName = account.getString("FirstName") + " " + account.getString("LastName");
		}

		JSONObject thread;
		if (field(_request, "ThreadUID").isEmpty())
		{
			// the user's InterCom id: that of his threads, else one made from his Facebook id
			String strUserUid = UUID.nameUUIDFromBytes(strUserId.getBytes(StandardCharsets.UTF_8)).toString().toUpperCase();
			JSONArray jaAll = m_data.getJSONArray("InterComThreads");
			for (int i = jaAll.length() - 1; i >= 0; i--)
			{
				if (strUserId.equals(getString(jaAll.getJSONObject(i), "FBUserID")))
				{
					strUserUid = jaAll.getJSONObject(i).getString("UserUID");
				}
			}

			thread = new JSONObject();
			thread.put("ThreadUID", UUID.randomUUID().toString().toUpperCase());
			thread.put("Subject", field(_request, "Subject"));
			thread.put("Name", strName);
			thread.put("FBUserID", strUserId);
			thread.put("UserUID", strUserUid);
			thread.put("Messages", new JSONArray());
			m_data.getJSONArray("InterComThreads").put(thread);
		}
		else
		{
			thread = findInterComThread(account, field(_request, "ThreadUID"));
		}

		long lMessageId = 0;
		JSONArray jaAll = m_data.getJSONArray("InterComThreads");
		for (int i = 0; i < jaAll.length(); i++)
		{
			JSONArray jaMessages = jaAll.getJSONObject(i).getJSONArray("Messages");
			for (int j = 0; j < jaMessages.length(); j++)
			{
				lMessageId = Math.max(lMessageId, jaMessages.getJSONObject(j).getLong("MessageID"));
			}
		}
		lMessageId++;

		JSONObject message = new JSONObject();
		message.put("MessageID", lMessageId);
		message.put("Subject", getString(thread, "Subject"));
		message.put("Message", strText);
		message.put("FBUserID", strUserId);
		message.put("Name", strName);
		message.put("eMail", field(_request, "eMail"));
		message.put("MessageType", (bPageAdmin && "ANSWER".equalsIgnoreCase(field(_request, "MessageType"))) ? "ANSWER" : "FEEDBACK");
		message.put("Date", System.currentTimeMillis() / 1000L);
		message.put("MessageParameter", field(_request, "MessageParameter"));
		thread.getJSONArray("Messages").put(message);
		thread.put("ReadBy", new JSONArray().put(strUserId));

		JSONObject response = new JSONObject();
		response.put("ThreadUID", thread.getString("ThreadUID"));
		response.put("Message", strText);
		response.put("UserUID", thread.getString("UserUID"));
		response.put("MessageID", lMessageId);
		return response;
	}

	/** marks the thread read or unread for the logged-in user */
	private JSONObject setInterComReadFlag(JSONObject _request) throws Exception
	{
		JSONObject account = findInterComAccount(_request);
		String strUserId = account.getString("FBUserID");
		JSONObject thread = findInterComThread(account, field(_request, "ThreadUID"));

		JSONArray jaReadBy = new JSONArray();
		JSONArray jaOld = thread.getJSONArray("ReadBy");
		for (int i = 0; i < jaOld.length(); i++)
		{
			if (!strUserId.equals(jaOld.getString(i)))
			{
				jaReadBy.put(jaOld.getString(i));
			}
		}
		if (Boolean.parseBoolean(field(_request, "ReadFlag")))
		{
			jaReadBy.put(strUserId);
		}
		thread.put("ReadBy", jaReadBy);
		return new JSONObject();
	}

	/** the logged-in user: the body's FBAccessToken (either form), else ReqData's; refused without a known one */
	private JSONObject findInterComAccount(JSONObject _request) throws Exception
	{
		JSONObject request = _request;
		if (!field(_request, "FBAccessToken").isEmpty())
		{
			request = new JSONObject().put("ReqData", new JSONObject().put("FBAccessToken", field(_request, "FBAccessToken"))
					.put("FBUserID", field(_request, "FBUserID")));
		}

		JSONObject account = findAccount(request);
		if (account == null)
		{
			throw new Refusal(STATUS_NOT_AUTHORIZED, "InterCom nur mit Anmeldung.");
		}
		return account;
	}

	/** a thread the user may read, by its UID in any case; refused if there is none */
	private JSONObject findInterComThread(JSONObject _account, String _strThreadUid) throws Exception
	{
		JSONArray jaAll = m_data.getJSONArray("InterComThreads");
		for (int i = 0; i < jaAll.length(); i++)
		{
			JSONObject thread = jaAll.getJSONObject(i);
			if (thread.getString("ThreadUID").equalsIgnoreCase(_strThreadUid) && mayRead(_account, thread))
			{
				return thread;
			}
		}
		throw new Refusal(STATUS_NOT_FOUND, "Thread '" + _strThreadUid + "' nicht gefunden.");
	}

	/** page admins read every thread, users their own */
	private static boolean mayRead(JSONObject _account, JSONObject _thread) throws Exception
	{
		return isInGroup(_account, GROUP_PAGE_ADMINS) || _account.getString("FBUserID").equals(getString(_thread, "FBUserID"));
	}

	/** a value of a body under _strKey in any case ("ThreadUID" or "threaduid"), "" if missing or null */
	private static String field(JSONObject _object, String _strKey)
	{
		for (Iterator<String> it = _object.keys(); it.hasNext(); )
		{
			String strKey = it.next();
			if (strKey.equalsIgnoreCase(_strKey))
			{
				return getString(_object, strKey);
			}
		}
		return "";
	}

	// endregion

	// region customer account (AccountData of each account: Balance, Dispo, BankName/IBAN = mandate, Vouchers, Cards, Bookings)

	private static final String BOOKING_DATE = "dd.MM.yyyy HH:mm:ss";

	/** registers a BarForce function of the account under the live, the order and the test base path */
	private void barForceAccount(String _strFunction, JsonFunction _function)
	{
		Route route = exchange -> answerJson(exchange, _function);
		for (String strBase : new String[] {"/BarForceWCF/BarForceService.svc/", "/BarForceWCFtest/BarForceService.svc/"})
		{
			m_routes.put(strBase + _strFunction, route);
		}
	}

	/**
	 * GetAccountData.aspx (form POST or GET): the account XML of the login (accessToken + FacebookID), gzip-compressed;
	 * month/year choose the month of the bookings (else the current month). 401 without a known login.
	 */
	private void getAccountData(HttpExchange _exchange) throws Exception
	{
		Map<String, String> form = readForm(_exchange);
		JSONObject account = findFormAccount(form);
		if (account == null && form.containsKey("nickname"))
		{
			// the kiosk's NET-payment login: a guest card's number and the MD5 of its password
			validateAccountLogin(_exchange, form);
			return;
		}
		if (account == null || !account.has("AccountData"))
		{
			send(_exchange, 401, "text/plain; charset=utf-8", "unknown login".getBytes(StandardCharsets.UTF_8));
			return;
		}

		JSONObject data = account.getJSONObject("AccountData");
		Calendar calNow = Calendar.getInstance();
		int iMonth = parseInt(form.get("month"), calNow.get(Calendar.MONTH) + 1);
		int iYear = parseInt(form.get("year"), calNow.get(Calendar.YEAR));
		if (iMonth < 1 || iMonth > 12)
		{
			iMonth = calNow.get(Calendar.MONTH) + 1;
			iYear = calNow.get(Calendar.YEAR);
		}

		// the months with bookings and the current one, oldest first
		TreeSet<Integer> tsMonths = new TreeSet<Integer>();
		tsMonths.add(calNow.get(Calendar.YEAR) * 100 + calNow.get(Calendar.MONTH) + 1);
		StringBuilder sbBookings = new StringBuilder();
		JSONArray jaBookings = data.getJSONArray("Bookings");
		for (int i = 0; i < jaBookings.length(); i++)
		{
			JSONObject booking = jaBookings.getJSONObject(i);
			Calendar calBooking = Calendar.getInstance();
			calBooking.setTime(new SimpleDateFormat(BOOKING_DATE).parse(booking.getString("Date")));
			int iBookingMonth = calBooking.get(Calendar.YEAR) * 100 + calBooking.get(Calendar.MONTH) + 1;
			tsMonths.add(iBookingMonth);

			if (iBookingMonth == iYear * 100 + iMonth)
			{
				sbBookings.append("<booking>").append(xml("date", booking.getString("Date"))).append(xml("text", booking.getString("Text")))
						.append(xml("zusatztext", getString(booking, "ExtraText"))).append(xml("price", booking.get("Price")))
						.append(xml("articlecount", booking.getInt("Count"))).append(xml("groupid", getString(booking, "GroupID")))
						.append(xml("groupname", getString(booking, "GroupName"))).append(xml("discount", 0)).append("</booking>");
			}
		}

		StringBuilder sbMonths = new StringBuilder();
		for (int iYearMonth : tsMonths)
		{
			sbMonths.append("<item>").append(xml("month", iYearMonth % 100)).append(xml("year", iYearMonth / 100)).append("</item>");
		}

		double dBalance = data.getDouble("Balance");
		double dDispo = data.getDouble("Dispo");
		boolean bMandate = !getString(data, "BankName").isEmpty();
		String strXml = "<?xml version=\"1.0\" encoding=\"utf-8\"?><accountdata>"
				+ xml("hasRFID", hasAssignedCard(data) ? 1 : 0) + xml("disablebanktransfer", 0) + xml("hasbankaccount", bMandate ? 1 : 0)
				+ xml("bankname", getString(data, "BankName")) + xml("paybyappused", 0)
				+ "<monthlist>" + sbMonths + "</monthlist>"
				+ xml("verfuegbar", round(dBalance + dDispo)) + xml("kontostand", round(dBalance)) + xml("dispo", round(dDispo))
				+ xml("eTickets", 0) + xml("stacksum", 0) + xml("stackrabatt", 0) + xml("cardtype", "") + xml("rabattpercent", 0)
				+ xml("showmonth", iMonth) + xml("showyear", iYear) + xml("personid", account.getString("PersonID"))
				+ xml("DisableTransfer", 0) + xml("DisableCouponCode", 0) + xml("DisableBankData", 0) + xml("EnableCollectFromOtherCards", 0)
				+ xml("blackcardAllowed", 0) + xml("txtorderblackcard", "")
				+ "<monthbookings>" + sbBookings + "</monthbookings><stackbookings></stackbookings></accountdata>";

		sendGzipXml(_exchange, strXml);
	}

	/**
	 * Ueberweisung.aspx: moves AmountCent from the login's account to the account Empfaenger (a PersonID; the location's
	 * LocationPersonID for pay-by-app); refused (ErrorInfo) beyond balance + dispo or for an unknown receiver
	 */
	private void transferMoney(HttpExchange _exchange) throws Exception
	{
		Map<String, String> form = readForm(_exchange);
		JSONObject account = findFormAccount(form);
		String strError = "";
		String strStatus = "";

		if (account == null || !account.has("AccountData"))
		{
			strError = "Bitte melde dich an.";
		}
		else
		{
			double dAmount = parseInt(form.get("AmountCent"), 0) / 100.0;
			JSONObject receiver = findAccountByPersonId(getOrEmpty(form, "Empfaenger").trim());
			JSONObject data = account.getJSONObject("AccountData");
			if (receiver == null && getOrEmpty(form, "Empfaenger").trim().equals(m_data.getJSONObject("Settings").getString("LocationPersonID")))
			{
				// pay-by-app: the location (its own bookings are not kept here)
				receiver = new JSONObject().put("FirstName", m_data.getJSONObject("Location").getString("LocationName")).put("LastName", "")
						.put("AccountData", new JSONObject().put("Balance", 0).put("Bookings", new JSONArray()));
			}

			if (dAmount <= 0)
			{
				strError = "Bitte gib einen Betrag ein.";
			}
			else if (receiver == null || receiver == account)
			{
				strError = "Der Empfänger '" + getOrEmpty(form, "Empfaenger") + "' ist unbekannt.";
			}
			else if (dAmount > data.getDouble("Balance") + data.getDouble("Dispo") + 0.001)
			{
				strError = "Dein Guthaben reicht für diese Überweisung nicht aus.";
			}
			else
			{
				String strSubject = getOrEmpty(form, "Verwendungszweck").isEmpty() ? "" : ": " + form.get("Verwendungszweck");
				String strReceiver = (receiver.getString("FirstName") + " " + receiver.getString("LastName")).trim();
				book(account, "Überweisung an " + strReceiver + strSubject, -dAmount);
				book(receiver, "Überweisung von " + account.getString("FirstName") + " " + account.getString("LastName") + strSubject, dAmount);
				strStatus = euros(dAmount) + " € wurden an " + strReceiver + " überwiesen.";
			}
		}

		sendGzipXml(_exchange, "<?xml version=\"1.0\" encoding=\"utf-8\"?><Ueberweisung>" + xml("Status", strStatus) + xml("ErrorInfo", strError) + "</Ueberweisung>");
	}

	/** LoadAccount: charges Amount euros by direct debit; only the login's own account and only with a mandate */
	private JSONObject loadAccount(JSONObject _request) throws Exception
	{
		JSONObject account = findOwnAccount(_request);
		JSONObject data = account.getJSONObject("AccountData");
		if (getString(data, "BankName").isEmpty())
		{
			throw new Refusal(STATUS_NOT_AUTHORIZED, "Für dein Konto ist keine Lastschrift eingerichtet.");
		}

		double dAmount = parseAmount(field(_request, "Amount"));
		if (dAmount <= 0)
		{
			throw new Refusal(STATUS_INVALID_REQUEST, "Ungültiger Betrag '" + field(_request, "Amount") + "'.");
		}

		book(account, "Aufladung per Lastschrift", dAmount);
		return new JSONObject().put("ResponseStatus", status(STATUS_OK, euros(dAmount) + " € werden von deinem Konto bei " + data.getString("BankName") + " eingezogen."));
	}

	/** UseVoucher: books the person's unused voucher onto his account; an unknown or used code is refused */
	private JSONObject useVoucher(JSONObject _request) throws Exception
	{
		JSONObject account = findAccountByPersonId(field(_request, "PersonID"));
		if (account == null)
		{
			throw new Refusal(STATUS_NOT_FOUND, "Unbekanntes Konto.");
		}

		JSONObject voucher = redeemVoucher(account, field(_request, "VoucherCode"), "Gutschein ");
		return new JSONObject().put("ResponseStatus", status(STATUS_OK, "Gutschein über " + euros(voucher.getDouble("Amount")) + " € eingelöst."));
	}

	/** the account's voucher with this code (any case), marked used and booked; refused if unknown or used */
	private JSONObject redeemVoucher(JSONObject _account, String _strCode, String _strBookingText) throws Exception
	{
		JSONArray jaVouchers = _account.getJSONObject("AccountData").getJSONArray("Vouchers");
		for (int i = 0; i < jaVouchers.length(); i++)
		{
			JSONObject voucher = jaVouchers.getJSONObject(i);
			if (voucher.getString("Code").equalsIgnoreCase(_strCode.trim()) && !voucher.optBoolean("Used"))
			{
				voucher.put("Used", true);
				book(_account, _strBookingText + voucher.getString("Code"), voucher.getDouble("Amount"));
				return voucher;
			}
		}
		throw new Refusal(STATUS_NOT_FOUND, "Der Code '" + _strCode + "' ist ungültig.");
	}

	/**
	 * SetPersonRFID: assigns a card to the login's account. With PasswordHash the card must be a known one with this
	 * password; without (laid on by NFC) a card nobody owns is taken as new. Cards of other accounts are refused.
	 */
	private JSONObject setPersonRfid(JSONObject _request) throws Exception
	{
		JSONObject account = findOwnAccount(_request);
		assignCard(account, field(_request, "RFID"), field(_request, "PasswordHash"));
		return new JSONObject().put("ResponseStatus", status(STATUS_OK, "Die Karte wurde deinem Konto zugeordnet."));
	}

	/** LinkAccountWithFacebook: links a card (LoginName = card number, PasswordHash) with the Facebook login's account */
	private JSONObject linkAccountWithFacebook(JSONObject _request) throws Exception
	{
		JSONObject account = findAccount(_request);
		if (account == null || !account.has("AccountData") || field(_request, "PasswordHash").isEmpty())
		{
			throw new Refusal(STATUS_NOT_AUTHORIZED, "Kartennummer und Passwort passen nicht zusammen.");
		}
		assignCard(account, field(_request, "LoginName"), field(_request, "PasswordHash"));
		return new JSONObject().put("ResponseStatus", status(STATUS_OK, "Deine Karte ist jetzt mit deinem Facebook-Konto verknüpft."));
	}

	private void assignCard(JSONObject _account, String _strRfid, String _strPasswordHash) throws Exception
	{
		if (_strRfid.isEmpty())
		{
			throw new Refusal(STATUS_INVALID_REQUEST, "Keine Kartennummer.");
		}

		JSONObject[] owner = new JSONObject[1];
		JSONObject card = findCard(_strRfid, owner);
		if (card != null && owner[0] != _account && (card.getBoolean("Assigned") || _strPasswordHash.isEmpty()))
		{
			throw new Refusal(STATUS_NOT_AUTHORIZED, "Diese Karte gehört zu einem anderen Konto.");
		}
		// a card named by its card number needs its password, as does every sent password
		if ((!_strPasswordHash.isEmpty() || card != null && getString(card, "CardNumber").equalsIgnoreCase(_strRfid))
				&& (card == null || !md5(card.getString("Password")).equalsIgnoreCase(_strPasswordHash)))
		{
			throw new Refusal(STATUS_NOT_AUTHORIZED, "Kartennummer und Passwort passen nicht zusammen.");
		}

		if (card == null)
		{
			card = new JSONObject().put("RFID", _strRfid.toUpperCase()).put("Password", "");
		}
		else if (owner[0] != _account)
		{
			JSONArray jaCards = owner[0].getJSONObject("AccountData").getJSONArray("Cards");
			for (int i = 0; i < jaCards.length(); i++)
			{
				if (jaCards.getJSONObject(i) == card)
				{
					jaCards.remove(i);
					break;
				}
			}
		}
		if (owner[0] != _account)
		{
			_account.getJSONObject("AccountData").getJSONArray("Cards").put(card);
		}
		card.put("Assigned", true);
		card.put("Locked", false);
	}

	/** LockCard: locks the assigned cards of the login's own account */
	private JSONObject lockCard(JSONObject _request) throws Exception
	{
		JSONObject account = findOwnAccount(_request);
		JSONArray jaCards = account.getJSONObject("AccountData").getJSONArray("Cards");
		int iLocked = 0;
		for (int i = 0; i < jaCards.length(); i++)
		{
			JSONObject card = jaCards.getJSONObject(i);
			if (card.getBoolean("Assigned"))
			{
				card.put("Assigned", false);
				card.put("Locked", true);
				iLocked++;
			}
		}
		if (iLocked == 0)
		{
			throw new Refusal(STATUS_NOT_FOUND, "Deinem Konto ist keine Karte zugeordnet.");
		}
		return new JSONObject().put("ResponseStatus", status(STATUS_OK, "Deine Karte wurde gesperrt."));
	}

	/**
	 * CheckCardForUser: what the app does with a card laid on (NFCManager): 1 the login's own card, 2 another's card,
	 * 3 not logged in, 4 an unknown card (assign it?), 5 the login's issued card not yet assigned (assign it?), 7 locked
	 */
	private JSONObject checkCardForUser(JSONObject _request) throws Exception
	{
		JSONObject account = findAccount(_request);
		JSONObject[] owner = new JSONObject[1];
		JSONObject card = findCard(field(_request, "RFID"), owner);

		JSONObject answer;
		if (account == null)
		{
			answer = status(3, "Melde dich an, um deine Karte zu nutzen.");
		}
		else if (card == null)
		{
			answer = status(4, "Diese Karte ist noch keinem Konto zugeordnet. Möchtest du sie deinem Konto zuordnen?");
		}
		else if (card.optBoolean("Locked"))
		{
			answer = status(7, "Diese Karte ist gesperrt.");
		}
		else if (owner[0] != account)
		{
			answer = status(2, "Diese Karte gehört zu einem anderen Konto.");
		}
		else
		{
			answer = card.getBoolean("Assigned") ? status(1, "") : status(5, "Möchtest du deine Karte " + card.getString("RFID") + " deinem Konto zuordnen?");
		}
		return new JSONObject().put("ResponseStatus", answer);
	}

	/**
	 * Lastschrift.aspx: GET shows the mandate form of the login's account; POST (BankName, IBAN) sets up the mandate and
	 * charges AmountCent, if given
	 */
	private void setupDebitPage(HttpExchange _exchange) throws Exception
	{
		Map<String, String> form = readForm(_exchange);
		JSONObject account = findPageAccount(_exchange, form);
		if (account == null)
		{
			return;
		}

		JSONObject data = account.getJSONObject("AccountData");
		int iAmountCent = parseInt(form.get("AmountCent"), 0);
		if ("GET".equals(_exchange.getRequestMethod()))
		{
			sendPage(_exchange, "Lastschrift", "<form method=\"post\">" + hidden(form) + "Bank: <input name=\"BankName\" value=\"" + getString(data, "BankName")
					+ "\"> IBAN: <input name=\"IBAN\"> <button>" + (iAmountCent > 0 ? euros(iAmountCent / 100.0) + " € aufladen" : "Speichern") + "</button></form>");
			return;
		}

		String strIban = getOrEmpty(form, "IBAN").replace(" ", "").toUpperCase();
		if (!strIban.matches("DE\\d{20}") || getOrEmpty(form, "BankName").trim().isEmpty())
		{
			sendPage(_exchange, "Lastschrift", "<p class=\"error\">Bitte gib deine Bank und eine gültige IBAN an.</p>");
			return;
		}

		data.put("BankName", form.get("BankName").trim());
		data.put("IBAN", strIban);
		String strText = "Die Lastschrift von " + data.getString("BankName") + " ist eingerichtet.";
		if (iAmountCent > 0)
		{
			book(account, "Aufladung per Lastschrift", iAmountCent / 100.0);
			strText += " " + euros(iAmountCent / 100.0) + " € werden eingezogen.";
		}
		sendPage(_exchange, "Lastschrift", "<p class=\"ok\">" + strText + "</p>");
	}

	/** Auszahlung.aspx: GET shows the pay-out form; POST pays Amount (euros) out to the mandate's bank, at most the balance */
	private void payOutPage(HttpExchange _exchange) throws Exception
	{
		Map<String, String> form = readForm(_exchange);
		JSONObject account = findPageAccount(_exchange, form);
		if (account == null)
		{
			return;
		}

		JSONObject data = account.getJSONObject("AccountData");
		if (getString(data, "BankName").isEmpty())
		{
			sendPage(_exchange, "Auszahlung", "<p class=\"error\">Richte zuerst deine Bankverbindung ein.</p>");
			return;
		}
		if ("GET".equals(_exchange.getRequestMethod()))
		{
			sendPage(_exchange, "Auszahlung", "<form method=\"post\">" + hidden(form) + "Guthaben: " + euros(data.getDouble("Balance"))
					+ " € Betrag: <input name=\"Amount\"> <button>An " + data.getString("BankName") + " auszahlen</button></form>");
			return;
		}

		double dAmount = parseAmount(getOrEmpty(form, "Amount"));
		if (dAmount <= 0 || dAmount > data.getDouble("Balance") + 0.001)
		{
			sendPage(_exchange, "Auszahlung", "<p class=\"error\">Du kannst höchstens " + euros(data.getDouble("Balance")) + " € auszahlen.</p>");
			return;
		}
		book(account, "Auszahlung an " + data.getString("BankName"), -dAmount);
		sendPage(_exchange, "Auszahlung", "<p class=\"ok\">" + euros(dAmount) + " € werden an " + data.getString("BankName") + " überwiesen.</p>");
	}

	/** PayPal.aspx: begins a payment of Amount (euros, "10" or "12,50") for the login's account; it stays open (unpaid) */
	private void payPalPage(HttpExchange _exchange) throws Exception
	{
		Map<String, String> form = readForm(_exchange);
		JSONObject account = findPageAccount(_exchange, form);
		if (account == null)
		{
			return;
		}

		double dAmount = parseAmount(getOrEmpty(form, "Amount"));
		if (dAmount <= 0)
		{
			sendPage(_exchange, "PayPal", "<p class=\"error\">Ungültiger Betrag.</p>");
			return;
		}

		String strId = "PAY-" + (m_payPalPayments.size() + 1);
		m_payPalPayments.put(strId, new JSONObject().put("PersonID", account.getString("PersonID")).put("Amount", dAmount).put("Paid", false));
		sendPage(_exchange, "PayPal", "<p class=\"open\">Zahlung " + strId + " über " + euros(dAmount) + " €: offen. Weiter zu PayPal …</p>");
	}

	/** cashbox tapp: GET shows the code form for personid; POST (code) books the person's code bought at the till */
	private void cashBoxPage(HttpExchange _exchange) throws Exception
	{
		Map<String, String> form = readForm(_exchange);
		JSONObject account = findAccountByPersonId(getOrEmpty(form, "personid"));
		if (account == null || !m_strSiteId.equals(getOrEmpty(form, "siteid")))
		{
			send(_exchange, 404, "text/html; charset=utf-8", "<p>Unbekanntes Konto.</p>".getBytes(StandardCharsets.UTF_8));
			return;
		}
		if ("GET".equals(_exchange.getRequestMethod()))
		{
			sendPage(_exchange, "Bargeld-Code", "<form method=\"post\">" + hidden(form) + "Code: <input name=\"code\"> <button>Aufladen</button></form>");
			return;
		}

		try
		{
			JSONObject code = redeemVoucher(account, getOrEmpty(form, "code"), "Aufladung mit Code ");
			sendPage(_exchange, "Bargeld-Code", "<p class=\"ok\">" + euros(code.getDouble("Amount")) + " € aufgeladen.</p>");
		}
		catch (Refusal refusal)
		{
			sendPage(_exchange, "Bargeld-Code", "<p class=\"error\">" + refusal.getMessage() + "</p>");
		}
	}

	/** the account of a page's login whose PersonID the page names; else answers 403 and returns null */
	private JSONObject findPageAccount(HttpExchange _exchange, Map<String, String> _form) throws Exception
	{
		JSONObject account = findFormAccount(_form);
		if (account == null || !account.has("AccountData") || !account.getString("PersonID").equals(getOrEmpty(_form, "PersonID")))
		{
			send(_exchange, 403, "text/html; charset=utf-8", "<p>Bitte melde dich an.</p>".getBytes(StandardCharsets.UTF_8));
			return null;
		}
		return account;
	}

	/** the account of a form login: accessToken and FacebookID of an account; null if none matches */
	private JSONObject findFormAccount(Map<String, String> _form) throws Exception
	{
		String strToken = getOrEmpty(_form, "accessToken");
		if (strToken.isEmpty())
		{
			return null;
		}
		return findAccount(new JSONObject().put("ReqData", new JSONObject().put("FBAccessToken", strToken).put("FBUserID", getOrEmpty(_form, "FacebookID"))));
	}

	/** the login's account (ReqData), which must be the one the request's PersonID names */
	private JSONObject findOwnAccount(JSONObject _request) throws Exception
	{
		JSONObject account = findAccount(_request);
		if (account == null || !account.has("AccountData") || !account.getString("PersonID").equals(field(_request, "PersonID")))
		{
			throw new Refusal(STATUS_NOT_AUTHORIZED, "Keine Berechtigung für dieses Konto.");
		}
		return account;
	}

	private JSONObject findAccountByPersonId(String _strPersonId) throws Exception
	{
		JSONArray jaAccounts = m_data.getJSONArray("Accounts");
		for (int i = 0; i < jaAccounts.length(); i++)
		{
			JSONObject account = jaAccounts.getJSONObject(i);
			if (account.has("AccountData") && account.getString("PersonID").equals(_strPersonId))
			{
				return account;
			}
		}
		return null;
	}

	/** a card by its RFID or printed CardNumber (any case) in any account's Cards; _owner[0] gets the account */
	private JSONObject findCard(String _strRfid, JSONObject[] _owner) throws Exception
	{
		JSONArray jaAccounts = m_data.getJSONArray("Accounts");
		for (int i = 0; i < jaAccounts.length(); i++)
		{
			JSONObject data = jaAccounts.getJSONObject(i).optJSONObject("AccountData");
			JSONArray jaCards = (data == null) ? new JSONArray() : data.getJSONArray("Cards");
			for (int j = 0; j < jaCards.length(); j++)
			{
				JSONObject card = jaCards.getJSONObject(j);
				if (card.getString("RFID").equalsIgnoreCase(_strRfid) || getString(card, "CardNumber").equalsIgnoreCase(_strRfid))
				{
					_owner[0] = jaAccounts.getJSONObject(i);
					return jaCards.getJSONObject(j);
				}
			}
		}
		return null;
	}

	private static boolean hasAssignedCard(JSONObject _data) throws Exception
	{
		JSONArray jaCards = _data.getJSONArray("Cards");
		for (int i = 0; i < jaCards.length(); i++)
		{
			if (jaCards.getJSONObject(i).getBoolean("Assigned"))
			{
				return true;
			}
		}
		return false;
	}

	/** adds a booking of now to the account and changes its balance */
	private static void book(JSONObject _account, String _strText, double _dAmount) throws Exception
	{
		JSONObject data = _account.getJSONObject("AccountData");
		data.put("Balance", round(data.getDouble("Balance") + _dAmount));
		data.getJSONArray("Bookings").put(new JSONObject().put("Date", new SimpleDateFormat(BOOKING_DATE).format(new Date())).put("Text", _strText)
				.put("ExtraText", "").put("Price", round(_dAmount)).put("Count", 0).put("GroupID", JSONObject.NULL).put("GroupName", ""));
	}

	/** the query's and the form body's parameters */
	private static Map<String, String> readForm(HttpExchange _exchange) throws Exception
	{
		Map<String, String> form = parseForm(_exchange.getRequestURI().getRawQuery());
		form.putAll(parseForm(new String(readAll(_exchange.getRequestBody()), StandardCharsets.UTF_8)));
		return form;
	}

	private static String getOrEmpty(Map<String, String> _form, String _strKey)
	{
		String strValue = _form.get(_strKey);
		return (strValue == null) ? "" : strValue;
	}

	private static int parseInt(String _strValue, int _iDefault)
	{
		try
		{
			return Integer.parseInt(_strValue.trim());
		}
		catch (Exception e)
		{
			return _iDefault;
		}
	}

	/** euros as "10", "12.5" or "12,50"; 0 if not a number */
	private static double parseAmount(String _strValue)
	{
		try
		{
			return Double.parseDouble(_strValue.trim().replace(',', '.'));
		}
		catch (Exception e)
		{
			return 0;
		}
	}

	private static double round(double _dValue)
	{
		return Math.round(_dValue * 100) / 100.0;
	}

	private static String euros(double _dValue)
	{
		return String.format(java.util.Locale.GERMANY, "%.2f", _dValue);
	}

	private static String xml(String _strTag, Object _value)
	{
		String strValue = String.valueOf(_value).replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
		return "<" + _strTag + ">" + strValue + "</" + _strTag + ">";
	}

	/** the form's parameters as hidden fields, so that a POST of the page carries the login */
	private static String hidden(Map<String, String> _form)
	{
		StringBuilder sbFields = new StringBuilder();
		for (Map.Entry<String, String> entry : _form.entrySet())
		{
			sbFields.append("<input type=\"hidden\" name=\"").append(entry.getKey()).append("\" value=\"").append(entry.getValue().replace("\"", "&quot;")).append("\">");
		}
		return sbFields.toString();
	}

	// endregion

	// region order service (BarForce orders, order.tkwy.de reservations, delivery service "cDev", reverse geocoding)

	/** registers an order function under the BarForce paths (live and test) or, with a host, under that host's path */
	private void order(String _strRoute, JsonFunction _function)
	{
		Route route = exchange -> answerJson(exchange, request -> {
			m_alBodies.add(_strRoute + " " + request);
			JSONObject response;
			try
			{
				response = _function.call(request);
				if (!response.has("ResponseStatus"))
				{
					response.put("ResponseStatus", orderStatus(STATUS_OK, "", null));
				}
			}
			catch (OrderRefusal refusal)
			{
				response = refusal.m_body;
				response.put("ResponseStatus", orderStatus(refusal.m_iStatusCode, refusal.getMessage(), refusal.m_strStatusText));
			}
			catch (Refusal refusal)
			{
				response = new JSONObject().put("ResponseStatus", orderStatus(refusal.m_iStatusCode, refusal.getMessage(), null));
			}
			return response;
		});

		if (_strRoute.contains("/"))
		{
			m_routes.put(_strRoute, route);
			return;
		}
		for (String strPath : BARFORCE_PATHS)
		{
			m_routes.put(strPath + _strRoute, route);
		}
	}

	/** the order's answer: the app reads Status in some places and StatusCode in others; 201 names "articleId|maximum" in StatusText */
	private static JSONObject orderStatus(int _iStatusCode, String _strMessage, String _strText) throws Exception
	{
		JSONObject status = status(_iStatusCode, _strMessage);
		status.put("Status", _iStatusCode);
		status.put("StatusText", (_strText == null) ? "" : _strText);
		return status;
	}

	/** a refused order: its StatusText and the body sent with it (a refused reservation still carries its data) */
	private static class OrderRefusal extends Refusal
	{
		private static final long serialVersionUID = 1L;

		final String m_strStatusText;
		final JSONObject m_body;

		OrderRefusal(int _iStatusCode, String _strMessage, String _strStatusText, JSONObject _body)
		{
			super(_iStatusCode, _strMessage);
			m_strStatusText = _strStatusText;
			m_body = (_body == null) ? new JSONObject() : _body;
		}
	}

	private JSONObject orderService() throws Exception
	{
		return m_data.getJSONObject("OrderService");
	}

	/** the open orders of the data (placed before the server started), their pickup time counted from now */
	private void loadOpenOrders() throws Exception
	{
		JSONArray jaOpen = m_data.has("OrderService") ? orderService().getJSONArray("OpenOrders") : new JSONArray();
		for (int i = 0; i < jaOpen.length(); i++)
		{
			JSONObject order = copy(jaOpen.getJSONObject(i));
			order.put("PickupTime", System.currentTimeMillis() / 1000L + 60L * order.getLong("PickupInMinutes"));
			order.put("Open", true);
			m_orders.add(order);
		}
	}

	/**
	 * SendOrder: an order to a table (TableNo), for an order location (Address and OrderPickupTime) or the confirmation of a
	 * takeaway reservation (TKWYOrderRequest). Checks the articles, stock, tables, address and, when paid by account, the balance.
	 */
	private JSONObject sendOrder(JSONObject _request) throws Exception
	{
		if (isProLocation())
		{
			return sendStaffOrder(_request);
		}
		JSONObject order = newOrder(_request);
		double dTotal = checkArticles(_request.getJSONArray("OrderArticles"));
		JSONObject tkwyRequest = _request.optJSONObject("TKWYOrderRequest");

		if (tkwyRequest != null)
		{
			JSONObject reservation = findReservation(getString(tkwyRequest, "OrderID"));
			int iPlaceId = tkwyRequest.optInt("PlaceID");
			JSONObject time = reservation.getJSONObject("Times").optJSONObject(String.valueOf(tkwyRequest.optInt("TimeID")));
			if (iPlaceId != 5 && iPlaceId != 6 && (time == null || time.getInt("PlaceID") != iPlaceId))
			{
				throw new Refusal(STATUS_INVALID_REQUEST, "Diese Zeit ist nicht mehr frei.");
			}
			if (iPlaceId != 0)
			{
				checkMinOrderValue(dTotal, null);
			}
			if (iPlaceId == -1)
			{
				dTotal += reservation.getJSONObject("DeliveryPlace").getDouble("ExtraCharge");
				order.put("Address", tkwyRequest.optJSONObject("Address"));
			}
			JSONObject place = (iPlaceId > 0) ? findById(orderService().getJSONArray("ServicePlaces"), "PlaceID", iPlaceId) : null;
			dTotal += (place == null) ? 0 : place.getDouble("ExtraCharge");
			order.put("Kind", "tkwy").put("PlaceID", iPlaceId).put("OrderID", reservation.getInt("OrderID"));
			order.put("OrderNo", reservation.getInt("ShowId"));
			order.put("PickupTime", (time == null) ? System.currentTimeMillis() / 1000L : time.getLong("Epoch"));
			reservation.put("Confirmed", true);
		}
		else if (_request.optJSONObject("Address") != null && _request.isNull("TableNo"))
		{
			checkOrderAddress(_request.getJSONObject("Address"), getString(_request, "OrderPickupTime"));
			order.put("Kind", "location").put("Address", _request.getJSONObject("Address")).put("OrderPickupDay", getString(_request, "OrderPickupTime"));
		}
		else
		{
			int iTableNo = checkTable(getString(_request, "TableNo"), _request.getJSONArray("OrderArticles"));
			order.put("Kind", "table").put("TableNo", iTableNo);
		}

		chargeAccount(_request, dTotal);
		order.put("Total", dTotal).put("Remark", getString(_request, "OrderRemark"));
		m_orders.add(order);
		return new JSONObject().put("OrderID", order.getInt("OrderID"));
	}

	/** a new order of the requesting user (Facebook id) and device, with the articles sent */
	private JSONObject newOrder(JSONObject _request) throws Exception
	{
		JSONObject account = findAccount(_request);
		JSONObject order = new JSONObject();
		order.put("OrderID", m_iNextOrderId++);
		order.put("FBUserID", (account == null) ? "" : account.getString("FBUserID"));
		order.put("UDID", getUdid(_request));
		order.put("OrderArticles", _request.getJSONArray("OrderArticles"));
		order.put("Open", true);
		return order;
	}

	/**
	 * the total in euros of the order's articles at the data's prices (options at theirs); refuses unknown articles and
	 * options and amounts above the stock (201, StatusText "articleId|maximum")
	 */
	private double checkArticles(JSONArray _jaOrderArticles) throws Exception
	{
		if (_jaOrderArticles.length() == 0)
		{
			throw new Refusal(STATUS_INVALID_REQUEST, "Die Bestellung ist leer.");
		}

		Map<Long, Integer> hmAmounts = new HashMap<Long, Integer>();
		double dTotal = 0;
		for (int i = 0; i < _jaOrderArticles.length(); i++)
		{
			JSONObject orderArticle = _jaOrderArticles.getJSONObject(i);
			JSONObject article = findById(m_data.getJSONArray("Articles"), "ArticleID", orderArticle.optLong("ArticleID"));
			if (article == null)
			{
				throw new Refusal(STATUS_NOT_FOUND, "Den Artikel " + orderArticle.optLong("ArticleID") + " gibt es nicht.");
			}

			double dPrice = article.getDouble("PriceBrutto");
			JSONArray jaOptions = orderArticle.optJSONArray("OrderArticleOptions");
			for (int j = 0; jaOptions != null && j < jaOptions.length(); j++)
			{
				dPrice += findOption(article, jaOptions.getJSONObject(j).optLong("ArticleOptID")).getDouble("PriceBrutto");
			}

			int iAmount = orderArticle.optInt("Amount", 1);
			dTotal += dPrice * iAmount;
			long lArticleId = article.getLong("ArticleID");
			hmAmounts.put(lArticleId, iAmount + (hmAmounts.containsKey(lArticleId) ? hmAmounts.get(lArticleId) : 0));
		}

		JSONObject stock = orderService().getJSONObject("Stock");
		for (Map.Entry<Long, Integer> entry : hmAmounts.entrySet())
		{
			int iStock = stock.optInt(String.valueOf(entry.getKey()), Integer.MAX_VALUE);
			if (entry.getValue() > iStock)
			{
				String strName = findById(m_data.getJSONArray("Articles"), "ArticleID", entry.getKey()).getString("ArticleName");
				throw new OrderRefusal(STATUS_STOCK_LIMIT, "Von " + strName + " sind nur noch " + iStock + " da.", entry.getKey() + "|" + iStock, null);
			}
		}
		return Math.round(dTotal * 100) / 100.0;
	}

	/** an option of one of the article's option groups; refused if the article has no such option */
	private JSONObject findOption(JSONObject _article, long _lOptionId) throws Exception
	{
		JSONArray jaGroupIds = _article.optJSONArray("ArticleOptionGroups");
		for (int i = 0; jaGroupIds != null && i < jaGroupIds.length(); i++)
		{
			JSONObject group = findById(m_data.getJSONArray("ArticleOptionGroups"), "ArticleOptionGroupID", jaGroupIds.getLong(i));
			JSONObject option = findById(group.getJSONArray("Options"), "ArticleOptionID", _lOptionId);
			if (option != null)
			{
				return option;
			}
		}
		throw new Refusal(STATUS_NOT_FOUND, _article.getString("ArticleName") + " hat die Option " + _lOptionId + " nicht.");
	}

	/** the table number; refused if it is none or an article may not be ordered there (Tables: "1-10;20") */
	private int checkTable(String _strTableNo, JSONArray _jaOrderArticles) throws Exception
	{
		int iTableNo = _strTableNo.matches("\\d+") ? Integer.parseInt(_strTableNo) : 0;
		if (iTableNo <= 0)
		{
			throw new Refusal(STATUS_INVALID_REQUEST, "Bitte gib deine Tischnummer an.");
		}

		for (int i = 0; i < _jaOrderArticles.length(); i++)
		{
			JSONObject article = findById(m_data.getJSONArray("Articles"), "ArticleID", _jaOrderArticles.getJSONObject(i).getLong("ArticleID"));
			String strTables = getString(article, "Tables");
			boolean bValid = strTables.isEmpty();
			for (String strRange : strTables.replace(" ", "").split("[,;]"))
			{
				String[] astrBounds = strRange.split("-");
				if (!strRange.isEmpty() && iTableNo >= Integer.parseInt(astrBounds[0]) && iTableNo <= Integer.parseInt(astrBounds[astrBounds.length - 1]))
				{
					bValid = true;
				}
			}
			if (!bValid)
			{
				throw new Refusal(STATUS_INVALID_REQUEST, article.getString("ArticleName") + " gibt es an Tisch " + iTableNo + " nicht.");
			}
		}
		return iTableNo;
	}

	/** an order location's order needs the pick-up day and every address field the settings mark with "!" */
	private void checkOrderAddress(JSONObject _address, String _strPickupDay) throws Exception
	{
		if (m_data.getJSONObject("Settings").getInt("OrderTypeID") != 4 || _strPickupDay.isEmpty())
		{
			throw new Refusal(STATUS_INVALID_REQUEST, "Bestellungen mit Abholtag nimmt diese Location nicht an.");
		}

		JSONArray jaFields = _address.optJSONArray("OrderAddressFields");
		for (String strField : m_data.getJSONObject("Settings").getString("OrderAddressFields").split("\\|"))
		{
			boolean bFilled = !strField.endsWith("!");
			for (int i = 0; jaFields != null && i < jaFields.length(); i++)
			{
				bFilled |= jaFields.getJSONObject(i).getString("Key").equals(strField) && !getString(jaFields.getJSONObject(i), "Value").trim().isEmpty();
			}
			if (!bFilled)
			{
				throw new Refusal(STATUS_INVALID_REQUEST, "Bitte fülle das Feld " + strField.replace("!", "") + " aus.");
			}
		}
	}

	/**
	 * paid by account (AccountingData): the account named by LoginName and PasswordHash, else the logged-in user's, must
	 * cover the total; it is charged
	 */
	private void chargeAccount(JSONObject _request, double _dTotal) throws Exception
	{
		JSONObject accountingData = _request.optJSONObject("AccountingData");
		if (accountingData == null)
		{
			return;
		}

		JSONObject account = findAccount(_request);
		String strLoginName = getString(accountingData, "LoginName");
		if (!strLoginName.isEmpty())
		{
			account = null;
			for (int i = 0; i < m_data.getJSONArray("Accounts").length(); i++)
			{
				JSONObject candidate = m_data.getJSONArray("Accounts").getJSONObject(i);
				if (strLoginName.equals(candidate.getString("PersonID")) && candidate.has("Password")
						&& md5(candidate.getString("Password")).equalsIgnoreCase(getString(accountingData, "PasswordHash")))
				{
					account = candidate;
				}
			}
		}
		charge(account, _dTotal);
	}

	/** books the total off the account (its AccountData); refused (NotAuthorized) without an account or when balance and Dispo do not cover it */
	private static void charge(JSONObject _account, double _dTotal) throws Exception
	{
		if (_account == null || !_account.has("AccountData"))
		{
			throw new Refusal(STATUS_NOT_AUTHORIZED, "Zum Bezahlen per Konto melde dich bitte an.");
		}
		JSONObject data = _account.getJSONObject("AccountData");
		double dAvailable = data.getDouble("Balance") + data.optDouble("Dispo", 0);
		if (dAvailable < _dTotal)
		{
			throw new Refusal(STATUS_NOT_AUTHORIZED, String.format(Locale.GERMANY, "Dein Guthaben von %.2f € reicht für %.2f € nicht aus.", dAvailable, _dTotal));
		}
		book(_account, "Bestellung", -_dTotal);
	}

	private static void sendGzipXml(HttpExchange _exchange, String _strXml) throws IOException
	{
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		try (GZIPOutputStream gzip = new GZIPOutputStream(out))
		{
			gzip.write(_strXml.getBytes(StandardCharsets.UTF_8));
		}
		send(_exchange, 200, "text/xml; charset=utf-8", out.toByteArray());
	}

	private static void sendPage(HttpExchange _exchange, String _strTitle, String _strBody) throws IOException
	{
		send(_exchange, 200, "text/html; charset=utf-8", ("<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>" + _strTitle
				+ "</title></head><body>" + _strBody + "</body></html>").getBytes(StandardCharsets.UTF_8));
	}

	/** refuses delivery and service below the minimum order value (300); the body goes with the refusal */
	private void checkMinOrderValue(double _dTotal, JSONObject _body) throws Exception
	{
		double dMin = orderService().getDouble("MinOrderValue");
		if (_dTotal < dMin)
		{
			throw new OrderRefusal(STATUS_MIN_ORDER_VALUE, String.format(Locale.GERMANY, "Mindestbestellwert %.2f €", dMin), null, _body);
		}
	}

	/** Order (order.tkwy.de) and cDevSendOrder: reserves the basket (again under OrderID, if sent); below the minimum order value only pickup */
	private JSONObject reserve(JSONObject _request, boolean _bTKWY) throws Exception
	{
		double dTotal = checkArticles(_request.getJSONArray("OrderArticles"));

		JSONObject reservation = m_reservations.get(getString(_request, "OrderID"));
		if (reservation == null || reservation.optBoolean("Cancelled") || reservation.optBoolean("Confirmed"))
		{
			int iOrderId = m_iNextOrderId++;
			reservation = new JSONObject().put("OrderID", iOrderId).put("ShowId", iOrderId % 1000).put("Times", new JSONObject());
			reservation.put("TKWY", _bTKWY);
			m_reservations.put(String.valueOf(iOrderId), reservation);
		}
		reservation.put("OrderArticles", _request.getJSONArray("OrderArticles")).put("Total", dTotal);

		JSONObject response = reservationData(reservation, 0, 4);
		response.put("ResponseStatus", orderStatus(STATUS_OK, _bTKWY ? orderService().getJSONObject("TimeTexts").getString("Pickup") : "", null));
		checkMinOrderValue(dTotal, response);
		return response;
	}

	/** the reservation as the app reads it (TKWYData): id, number, options and the times of a place (PlaceID 0 pickup, -1 delivery) */
	private JSONObject reservationData(JSONObject _reservation, int _iPlaceId, int _iCount) throws Exception
	{
		JSONObject data = new JSONObject();
		data.put("OrderID", String.valueOf(_reservation.getInt("OrderID")));
		data.put("ShowId", _reservation.getInt("ShowId"));
		data.put("Options", orderService().getInt(_reservation.getBoolean("TKWY") ? "TKWYOptions" : "DeliveryServiceOptions"));
		data.put(_reservation.getBoolean("TKWY") ? "PickUpTimes" : "Times", times(_reservation, _iPlaceId, _iCount));
		return data;
	}

	/** new times for a place, from now on (delivery later by its DeliveryMinutes); the reservation keeps them by TimeID */
	private JSONArray times(JSONObject _reservation, int _iPlaceId, int _iCount) throws Exception
	{
		JSONObject service = orderService();
		long lStep = service.getInt("TimeStepMinutes") * 60L;
		long lFirst = System.currentTimeMillis() / 1000L + service.getInt("FirstTimeMinutes") * 60L;
		if (_iPlaceId == -1)
		{
			lFirst += _reservation.getJSONObject("DeliveryPlace").getInt("DeliveryMinutes") * 60L;
		}
		lFirst = (lFirst / lStep + 1) * lStep;

		SimpleDateFormat format = new SimpleDateFormat("yyyy.MM.dd_HH:mm:ss");
		JSONObject times = _reservation.getJSONObject("Times");
		JSONArray jaTimes = new JSONArray();
		for (int i = 0; i < _iCount; i++)
		{
			long lEpoch = lFirst + i * lStep;
			JSONObject time = new JSONObject();
			time.put("TimeID", times.length() + 1);
			time.put("BlockTime", service.getInt("BlockTime"));
			time.put("PickUptime", format.format(new Date(lEpoch * 1000L)));
			time.put("TimeFrom", format.format(new Date(lEpoch * 1000L)));
			time.put("TimeUntil", format.format(new Date((lEpoch + lStep) * 1000L)));
			time.put("UseTime", true);
			time.put("Type", 1);
			times.put(String.valueOf(time.getInt("TimeID")), copy(time).put("PlaceID", _iPlaceId).put("Epoch", lEpoch));
			jaTimes.put(time);
		}
		return jaTimes;
	}

	/** an open reservation; refused if there is none under this id */
	private JSONObject findReservation(String _strOrderId) throws Exception
	{
		JSONObject reservation = m_reservations.get(_strOrderId);
		if (reservation == null || reservation.optBoolean("Cancelled") || reservation.optBoolean("Confirmed"))
		{
			throw new Refusal(STATUS_NOT_FOUND, "Die Reservierung " + _strOrderId + " ist abgelaufen.");
		}
		return reservation;
	}

	/** AddPickupTimes: times for pickup (0), a service place (its PlaceID) or the delivery address (-1) */
	private JSONObject addPickupTimes(JSONObject _request) throws Exception
	{
		JSONObject reservation = findReservation(getString(_request, "OrderID"));
		int iPlaceId = _request.optInt("PlaceID");
		if (iPlaceId > 0 && findById(orderService().getJSONArray("ServicePlaces"), "PlaceID", iPlaceId) == null
				|| iPlaceId == -1 && !reservation.has("DeliveryPlace"))
		{
			throw new Refusal(STATUS_NOT_FOUND, "Diesen Ort gibt es nicht.");
		}
		return reservationData(reservation, iPlaceId, Math.max(1, _request.optInt("NumPickupTimes", 4))).put("ResponseStatus", orderStatus(STATUS_OK,
				orderService().getJSONObject("TimeTexts").getString(iPlaceId == 0 ? "Pickup" : iPlaceId == -1 ? "Delivery" : "Service"), null));
	}

	/** GetPlaces: the places served at the location, each with its first time */
	private JSONObject getPlaces(JSONObject _request) throws Exception
	{
		JSONObject reservation = findReservation(getString(_request, "OrderID"));
		JSONArray jaPlaces = new JSONArray();
		JSONArray jaAll = orderService().getJSONArray("ServicePlaces");
		for (int i = 0; i < jaAll.length(); i++)
		{
			JSONObject place = copy(jaAll.getJSONObject(i));
			place.put("ExtraChargeValue", place.getDouble("ExtraCharge"));
			place.put("ExtraCharge", String.format(Locale.US, "%.2f", place.getDouble("ExtraCharge")));
			place.put("DeliveryTime", times(reservation, place.getInt("PlaceID"), 1).getJSONObject(0).getString("PickUptime"));
			jaPlaces.put(place);
		}
		return new JSONObject().put("Places", jaPlaces);
	}

	/**
	 * SetDeliveryAddress (TKWY) and cDevSetAddress: the address must lie in the delivery area (its zip code); the reservation
	 * keeps it. TKWY answers the delivery as place -1 with its times, the delivery service as place with the area's id.
	 */
	private JSONObject setDeliveryAddress(JSONObject _request, boolean _bTKWY) throws Exception
	{
		JSONObject orderData = _request.optJSONObject("OrderData");
		JSONObject reservation = findReservation(getString(_bTKWY ? _request : orderData, "OrderID"));
		JSONObject address = _request.optJSONObject("Address");
		String strText = (address == null) ? "" : (getString(address, "Address") + getString(address, "Street") + " " + getString(address, "ZipCode") + " " + getString(address, "City")).trim();
		Matcher matcher = Pattern.compile("\\b\\d{5}\\b").matcher(strText);
		JSONObject area = matcher.find() ? findByValue(orderService().getJSONArray("DeliveryArea"), "ZipCode", matcher.group()) : null;
		if (area == null)
		{
			throw new Refusal(STATUS_NOT_FOUND, "Wir können die Adresse leider nicht finden.");
		}
		checkMinOrderValue(reservation.getDouble("Total"), null);

		reservation.put("DeliveryPlace", copy(area).put("Address", address));
		JSONObject data = _bTKWY ? reservationData(reservation, -1, 4) : new JSONObject();
		JSONObject place = new JSONObject();
		place.put(_bTKWY ? "PlaceID" : "ID", _bTKWY ? -1 : area.getInt("LocationID"));
		place.put(_bTKWY ? "PlaceName" : "Address", strText.replaceAll(" *, *", ", "));
		place.put("ExtraCharge", _bTKWY ? String.format(Locale.US, "%.2f", area.getDouble("ExtraCharge")) : area.get("ExtraCharge"));
		place.put("ExtraChargeValue", area.getDouble("ExtraCharge"));
		place.put("DeliveryTime", times(reservation, -1, 1).getJSONObject(0).getString("PickUptime"));
		return data.put("Places", new JSONArray().put(place));
	}

	/** cDevGetTimes: the delivery service's times for pickup (Type 1) or delivery to the address set (Type 2) */
	private JSONObject getDeliveryServiceTimes(JSONObject _request) throws Exception
	{
		JSONObject orderData = _request.getJSONObject("OrderData");
		JSONObject reservation = findReservation(getString(orderData, "OrderID"));
		boolean bDelivery = orderData.optInt("Type") == 2;
		if (bDelivery && !reservation.has("DeliveryPlace"))
		{
			throw new Refusal(STATUS_INVALID_REQUEST, "Bitte gib zuerst die Lieferadresse an.");
		}
		return reservationData(reservation, bDelivery ? -1 : 0, 6);
	}

	/**
	 * cDevConfirmOrder: confirms the delivery service's reservation at a time it offered, for pickup (Type 1) or delivery
	 * (Type 2, LocationID of the address's area); PaymentInfo pays from the Facebook user's account
	 */
	private JSONObject confirmDeliveryServiceOrder(JSONObject _request) throws Exception
	{
		JSONObject orderData = _request.getJSONObject("OrderData");
		JSONObject reservation = findReservation(getString(orderData, "OrderID"));
		double dTotal = checkArticles(_request.getJSONArray("OrderArticles"));
		int iType = orderData.optInt("Type");
		JSONObject time = reservation.getJSONObject("Times").optJSONObject(String.valueOf(orderData.optInt("TimeID")));
		if (time == null || time.getInt("PlaceID") != (iType == 2 ? -1 : 0))
		{
			throw new Refusal(STATUS_INVALID_REQUEST, "Diese Zeit ist nicht mehr frei.");
		}

		JSONObject order = newOrder(_request);
		if (iType == 2)
		{
			JSONObject place = reservation.getJSONObject("DeliveryPlace");
			if (orderData.optInt("LocationID") != place.getInt("LocationID"))
			{
				throw new Refusal(STATUS_INVALID_REQUEST, "Dorthin liefern wir nicht.");
			}
			checkMinOrderValue(dTotal, null);
			dTotal += place.getDouble("ExtraCharge");
			order.put("Address", _request.optJSONObject("Address")).put("LocationID", place.getInt("LocationID"));
		}

		JSONObject paymentInfo = orderData.optJSONObject("PaymentInfo");
		if (paymentInfo != null)
		{
			charge(findAccount(new JSONObject().put("ReqData", paymentInfo)), dTotal);
		}

		order.put("OrderID", reservation.getInt("OrderID")).put("OrderNo", reservation.getInt("ShowId")).put("Kind", "delivery");
		order.put("Type", iType).put("PickupTime", time.getLong("Epoch")).put("Total", dTotal).put("Paid", paymentInfo != null);
		order.put("Remarks", _request.optJSONObject("Remarks"));
		reservation.put("Confirmed", true);
		m_orders.add(order);
		return new JSONObject();
	}

	/** TKWY CancelOrder: gives a reservation up (CancelType 0: the app reserves anew, 1: cancelled) */
	private JSONObject cancelReservation(JSONObject _request) throws Exception
	{
		findReservation(getString(_request, "OrderID")).put("Cancelled", true);
		return new JSONObject();
	}

	/**
	 * cDevCancelOrder: a reservation (OrderData.OrderID) or, from the ticker, an order (BFOrderID); CancelOrder (BarForce): an
	 * order (OrderID). An order may be cancelled only while it is open, by its user or a device its ticker item was shown on.
	 */
	private JSONObject cancelOrder(JSONObject _request) throws Exception
	{
		JSONObject orderData = _request.optJSONObject("OrderData");
		if (!_request.has("BFOrderID") && !_request.has("OrderID") && orderData != null)
		{
			return cancelReservation(orderData);
		}

		int iOrderId = _request.has("BFOrderID") ? _request.optInt("BFOrderID") : _request.optInt("OrderID");
		for (JSONObject order : m_orders)
		{
			if (order.getInt("OrderID") == iOrderId && order.getBoolean("Open")
					&& (isOwnOrder(_request, order) || order.optJSONArray("ShownTo") != null && order.getJSONArray("ShownTo").toString().contains("\"" + getUdid(_request) + "\"")))
			{
				order.put("Open", false);
				return new JSONObject();
			}
		}
		throw new Refusal(STATUS_NOT_FOUND, "Die Bestellung " + iOrderId + " ist nicht mehr offen.");
	}

	/** the ticker items (Type 3) of the requester's open orders that have a pickup time */
	private void addOrderItems(JSONObject _request, JSONArray _jaTicker) throws Exception
	{
		SimpleDateFormat format = new SimpleDateFormat("HH:mm");
		for (JSONObject order : m_orders)
		{
			if (!order.getBoolean("Open") || !order.has("PickupTime") || !isOwnOrder(_request, order))
			{
				continue;
			}

			if (!getUdid(_request).isEmpty())
			{
				order.append("ShownTo", getUdid(_request));
			}
			String strTime = format.format(new Date(order.getLong("PickupTime") * 1000L));
			JSONObject data = new JSONObject().put("OrderID", order.getInt("OrderID")).put("OrderNo", order.getInt("OrderNo"));
			data.put("PickupTime", strTime).put("ExpirationTimeStamp", order.getLong("PickupTime"));

			JSONObject item = new JSONObject().put("ID", ORDER_TICKER_ID + order.getInt("OrderID")).put("Type", 3).put("TappName", "");
			item.put("CreationTimeStamp", System.currentTimeMillis() / 1000L).put("Name", "Bestellung " + order.getInt("OrderNo"));
			item.put("Message", "Deine Bestellung Nr. " + order.getInt("OrderNo") + " ist um " + strTime + " Uhr fertig.").put("Data", data);
			_jaTicker.put(item);
		}
	}

	/** an order of the logged-in user or, placed without login, of the requesting device */
	private boolean isOwnOrder(JSONObject _request, JSONObject _order) throws Exception
	{
		JSONObject account = findAccount(_request);
		return (account != null) ? account.getString("FBUserID").equals(getString(_order, "FBUserID"))
				: !getUdid(_request).isEmpty() && getUdid(_request).equals(getString(_order, "UDID"));
	}

	/** maps.google.com reverse geocoding: the data's place nearest to latlng (within 1 km), else ZERO_RESULTS */
	private void reverseGeocode(HttpExchange _exchange) throws Exception
	{
		Matcher matcher = Pattern.compile("latlng=([-0-9.]+),([-0-9.]+)").matcher(String.valueOf(_exchange.getRequestURI().getRawQuery()));
		JSONArray jaResults = new JSONArray();
		// Without a latlng the answer is ZERO_RESULTS, where Google's geocoder answers
		// INVALID_REQUEST; a point farther than 0.01 degrees from every place of the data also
		// gets none, though Google finds addresses far beyond them.
		if (matcher.find())
		{
			double dLat = Double.parseDouble(matcher.group(1));
			double dLng = Double.parseDouble(matcher.group(2));
			JSONArray jaPlaces = orderService().getJSONArray("GeocodePlaces");
			JSONObject nearest = null;
			double dNearest = 0.01;
			for (int i = 0; i < jaPlaces.length(); i++)
			{
				JSONObject place = jaPlaces.getJSONObject(i);
				double dDistance = Math.hypot(place.getDouble("Latitude") - dLat, place.getDouble("Longitude") - dLng);
				if (dDistance < dNearest)
				{
					nearest = place;
					dNearest = dDistance;
				}
			}
			if (nearest != null)
			{
				// A result carries only formatted_address; Google's results also carry
				// address_components, geometry, place_id and types.
				jaResults.put(new JSONObject().put("formatted_address", nearest.getString("Address")));
			}
		}

		// non-ASCII letters as JSON unicode escapes: GPSManager reads the answer byte by byte
		StringBuilder sbJson = new StringBuilder();
		for (char c : new JSONObject().put("results", jaResults).put("status", jaResults.length() > 0 ? "OK" : "ZERO_RESULTS").toString().toCharArray())
		{
			sbJson.append(c < 128 ? String.valueOf(c) : String.format("\\u%04x", (int) c));
		}
		send(_exchange, 200, "application/json; charset=utf-8", sbJson.toString().getBytes(StandardCharsets.US_ASCII));
	}

	private static JSONObject findByValue(JSONArray _jaEntries, String _strKey, String _strValue) throws Exception
	{
		for (int i = 0; i < _jaEntries.length(); i++)
		{
			if (_strValue.equals(getString(_jaEntries.getJSONObject(i), _strKey)))
			{
				return _jaEntries.getJSONObject(i);
			}
		}
		return null;
	}

	// endregion

	// region images

	/**
	 * a generated PNG: the size the data gives the image (64x64 if it names none), scaled to the width a name
	 * "<name>_w<width>.<ext>" asks for
	 */
	private void serveImage(HttpExchange _exchange) throws Exception
	{
		String strPath = _exchange.getRequestURI().getPath();

		// "<name>_w480.jpg" is "<name>.jpg" 480 pixels wide
		Matcher matcher = IMAGE_WIDTH.matcher(strPath);
		boolean bWidthAsked = matcher.find();
		String strDataPath = bWidthAsked ? strPath.substring(0, matcher.start()) + strPath.substring(matcher.end()) : strPath;

		int iWidth = DEFAULT_IMAGE_SIZE;
		int iHeight = DEFAULT_IMAGE_SIZE;

		int[] aiSize = m_imageSizes.get(strDataPath);
		if (aiSize != null)
		{
			iWidth = aiSize[0];
			iHeight = aiSize[1];
		}

		if (bWidthAsked)
		{
			int iAskedWidth = Math.max(1, Integer.parseInt(matcher.group(1)));
			iHeight = Math.max(1, iHeight * iAskedWidth / iWidth);
			iWidth = iAskedWidth;
		}

		BufferedImage image = new BufferedImage(iWidth, iHeight, BufferedImage.TYPE_INT_RGB);
		Graphics2D graphics = image.createGraphics();
		graphics.setColor(new Color(strDataPath.hashCode() & 0xFFFFFF));
		graphics.fillRect(0, 0, iWidth, iHeight);
		graphics.setColor(Color.WHITE);
		graphics.drawLine(0, 0, iWidth - 1, iHeight - 1);
		graphics.dispose();

		ByteArrayOutputStream out = new ByteArrayOutputStream();
		ImageIO.write(image, "png", out);
		send(_exchange, 200, "image/png", out.toByteArray());
	}

	/** notes the size of every image the data names with Width and Height (by the path of its URL or Source) */
	private void collectImageSizes(Object _value) throws Exception
	{
		if (_value instanceof JSONObject)
		{
			JSONObject object = (JSONObject) _value;
			if (object.optInt("Width") > 0 && object.optInt("Height") > 0)
			{
				for (String strKey : new String[] {"URL", "Source"})
				{
					String strUrl = getString(object, strKey);
					if (strUrl.startsWith("http"))
					{
						m_imageSizes.put(new URI(strUrl).getPath(), new int[] {object.getInt("Width"), object.getInt("Height")});
					}
				}
			}

			for (Iterator<String> it = object.keys(); it.hasNext(); )
			{
				collectImageSizes(object.get(it.next()));
			}
		}
		else if (_value instanceof JSONArray)
		{
			JSONArray array = (JSONArray) _value;
			for (int i = 0; i < array.length(); i++)
			{
				collectImageSizes(array.get(i));
			}
		}
	}

	// endregion

	// region web tapps

	/**
	 * the page of the web tab whose URL names this host and path (the Info tab: infotab.example, whose URL the app builds):
	 * the tab's title, the path and the query the app sent; 404 for a page no tab names
	 */
	private void serveTappPage(HttpExchange _exchange) throws Exception
	{
		String strHost = getHost(_exchange);
		String strPath = _exchange.getRequestURI().getPath();
		JSONObject tab = null;

		JSONArray jaTabs = m_data.getJSONArray("Tabs");
		for (int i = 0; i < jaTabs.length() && tab == null; i++)
		{
			JSONObject candidate = jaTabs.getJSONObject(i);
			String strUrl = getString(candidate, "URL").replaceAll("##[^#]*##", "");

			if (strHost.equals("infotab.example") ? "Info".equals(getString(candidate, "Name"))
					: (strUrl.startsWith("http") && strHost.equals(new URI(strUrl).getHost()) && strPath.equalsIgnoreCase(new URI(strUrl).getPath())))
			{
				tab = candidate;
			}
		}

		if (tab == null)
		{
			send(_exchange, 404, "text/plain; charset=utf-8", "no tab has this page".getBytes(StandardCharsets.UTF_8));
			return;
		}

		StringBuilder sbPage = new StringBuilder("<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>");
		sbPage.append(escapeHtml(getString(tab, "Text"))).append("</title></head><body><h1>").append(escapeHtml(getString(tab, "Text")))
				.append("</h1><p id=\"path\">").append(escapeHtml(strPath)).append("</p><dl id=\"query\">");

		for (Map.Entry<String, String> entry : parseForm(_exchange.getRequestURI().getRawQuery()).entrySet())
		{
			sbPage.append("<dt>").append(escapeHtml(entry.getKey())).append("</dt><dd>").append(escapeHtml(entry.getValue())).append("</dd>");
		}
		sbPage.append("</dl></body></html>");

		send(_exchange, 200, "text/html; charset=utf-8", sbPage.toString().getBytes(StandardCharsets.UTF_8));
	}

	private static String escapeHtml(String _strText)
	{
		return _strText.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
	}

	// region graph.facebook.com

	/** GET /me?access_token=: the account the token belongs to (id, first_name, last_name, name); 400 for an unknown token */
	private void graphMe(HttpExchange _exchange) throws Exception
	{
		JSONObject account = findAccountByToken(parseForm(_exchange.getRequestURI().getRawQuery()).get("access_token"));
		if (account == null)
		{
			sendGraphError(_exchange, 400, "OAuthException", 190, "Invalid OAuth access token.");
			return;
		}

		// These four fields come whatever fields= asks; Graph answers the fields a request names.
		JSONObject me = new JSONObject();
		me.put("id", account.getString("FBUserID"));
		me.put("first_name", account.getString("FirstName"));
		me.put("last_name", account.getString("LastName"));
		me.put("name", account.getString("FirstName") + " " + account.getString("LastName"));
		send(_exchange, 200, "application/json; charset=utf-8", me.toString().getBytes(StandardCharsets.UTF_8));
	}

	/**
	 * POST /me/checkins (form: place, message, coordinates, access_token): stores the check-in for the token's user and
	 * answers its id; 400 for an unknown token or a place that is not the location's Facebook page
	 */
	private void graphCheckIn(HttpExchange _exchange) throws Exception
	{
		if (!"POST".equals(_exchange.getRequestMethod()))
		{
			sendGraphError(_exchange, 405, "GraphMethodException", 100, "Check-ins must be posted.");
			return;
		}

		Map<String, String> form = readForm(_exchange);
		JSONObject account = findAccountByToken(form.get("access_token"));
		if (account == null)
		{
			sendGraphError(_exchange, 400, "OAuthException", 190, "Invalid OAuth access token.");
			return;
		}
		// Only the location's page is taken as place; Graph takes the id of any place.
		if (!m_data.getJSONObject("Location").getString("FaceBookID").equals(form.get("place")))
		{
			sendGraphError(_exchange, 400, "OAuthException", 100, "Invalid place id '" + form.get("place") + "'.");
			return;
		}

		String strFbUserId = account.getString("FBUserID");
		JSONArray jaCheckIns = m_checkIns.get(strFbUserId);
		if (jaCheckIns == null)
		{
			jaCheckIns = new JSONArray();
			m_checkIns.put(strFbUserId, jaCheckIns);
		}

		JSONObject checkIn = new JSONObject();
		checkIn.put("id", strFbUserId + "_" + (jaCheckIns.length() + 1));
		checkIn.put("place", form.get("place"));
		checkIn.put("message", form.containsKey("message") ? form.get("message") : "");
		checkIn.put("coordinates", new JSONObject(form.containsKey("coordinates") ? form.get("coordinates") : "{}"));
		jaCheckIns.put(checkIn);

		send(_exchange, 200, "application/json; charset=utf-8", new JSONObject().put("id", checkIn.getString("id")).toString().getBytes(StandardCharsets.UTF_8));
	}

	/**
	 * GET /<fbid>/picture[?type=small|normal|large]: a generated PNG (50, 100 or 200 pixels square) for an account of the
	 * data or the location's page; 404 for any other id
	 */
	private void graphPicture(HttpExchange _exchange) throws Exception
	{
		String[] astrParts = _exchange.getRequestURI().getPath().split("/");
		String strId = (astrParts.length == 3 && "picture".equals(astrParts[2])) ? astrParts[1] : "";

		boolean bKnown = strId.equals(m_data.getJSONObject("Location").getString("FaceBookID"));
		JSONArray jaAccounts = m_data.getJSONArray("Accounts");
		for (int i = 0; i < jaAccounts.length() && !bKnown; i++)
		{
			bKnown = strId.equals(jaAccounts.getJSONObject(i).getString("FBUserID"));
		}
		if (!bKnown)
		{
			sendGraphError(_exchange, 404, "GraphMethodException", 100, "Unknown object '" + strId + "'.");
			return;
		}

		// the app asks "type=normal", some screens percent-encode the '='
		String strQuery = _exchange.getRequestURI().getQuery();
		String strType = (strQuery == null) ? "" : String.valueOf(parseForm(strQuery).get("type"));
		int iSize = "large".equals(strType) ? 200 : ("normal".equals(strType) ? 100 : 50);

		// The PNG is sent directly and is always square; Graph redirects (302) to the picture
		// unless redirect=false, and small, normal and large fix only its width. Width and height
		// parameters are ignored here.
		BufferedImage image = new BufferedImage(iSize, iSize, BufferedImage.TYPE_INT_RGB);
		Graphics2D graphics = image.createGraphics();
		graphics.setColor(new Color(strId.hashCode() & 0xFFFFFF));
		graphics.fillRect(0, 0, iSize, iSize);
		graphics.dispose();

		ByteArrayOutputStream out = new ByteArrayOutputStream();
		ImageIO.write(image, "png", out);
		send(_exchange, 200, "image/png", out.toByteArray());
	}

	/** the account whose FBAccessToken this is, or null */
	private JSONObject findAccountByToken(String _strToken) throws Exception
	{
		JSONArray jaAccounts = m_data.getJSONArray("Accounts");
		for (int i = 0; i < jaAccounts.length(); i++)
		{
			if (jaAccounts.getJSONObject(i).getString("FBAccessToken").equals(_strToken))
			{
				return jaAccounts.getJSONObject(i);
			}
		}
		return null;
	}

	/** a Graph API error: {"error": {message, type, code}} */
	private static void sendGraphError(HttpExchange _exchange, int _iHttpCode, String _strType, int _iCode, String _strMessage) throws Exception
	{
		JSONObject error = new JSONObject();
		error.put("message", _strMessage);
		error.put("type", _strType);
		error.put("code", _iCode);
		send(_exchange, _iHttpCode, "application/json; charset=utf-8", new JSONObject().put("error", error).toString().getBytes(StandardCharsets.UTF_8));
	}

	/** "a=1&b=2" (URL-encoded) as a map; null gives an empty map */
	private static Map<String, String> parseForm(String _strForm) throws Exception
	{
		Map<String, String> form = new HashMap<String, String>();
		if (_strForm == null || _strForm.isEmpty())
		{
			return form;
		}
		for (String strPair : _strForm.split("&"))
		{
			int iEquals = strPair.indexOf('=');
			String strKey = (iEquals < 0) ? strPair : strPair.substring(0, iEquals);
			String strValue = (iEquals < 0) ? "" : strPair.substring(iEquals + 1);
			form.put(URLDecoder.decode(strKey, "UTF-8"), URLDecoder.decode(strValue, "UTF-8"));
		}
		return form;
	}

	// endregion

	// region version check, APK, web radio

	/**
	 * RESULT for the app's version (form field vintern): STOP below VersionCheck.StopBelow, WARNING below WarningBelow,
	 * else OK (with the IntroText and its timestamp, if the data has one)
	 */
	private void versionCheck(HttpExchange _exchange) throws Exception
	{
		Map<String, String> form = readForm(_exchange);

		int iVersion;
		try
		{
			iVersion = Integer.parseInt(form.get("vintern"));
		}
		catch (NumberFormatException e)
		{
			iVersion = 0;
		}

		JSONObject versionCheck = m_data.getJSONObject("VersionCheck");
		String strBody;
		if (iVersion < versionCheck.getInt("StopBelow"))
		{
			strBody = "RESULT=STOP\nTEXT=" + versionCheck.getString("StopText");
		}
		else if (iVersion < versionCheck.getInt("WarningBelow"))
		{
			strBody = "RESULT=WARNING\nTEXT=" + versionCheck.getString("WarningText");
		}
		else if (!getString(versionCheck, "IntroText").isEmpty())
		{
			strBody = "RESULT=OK\nINTROTEXT=" + versionCheck.getString("IntroText") + "#END\nINTROTEXTTS=" + versionCheck.getLong("IntroTextTS");
		}
		else
		{
			strBody = "RESULT=OK";
		}

		_exchange.getResponseHeaders().set("Response-Type", "Versioncheck");
		send(_exchange, 200, "text/plain; charset=utf-8", strBody.getBytes(StandardCharsets.UTF_8));
	}

	/** the location's APK "<SiteID>.apk": generated bytes naming the store version of the data */
	private void serveApk(HttpExchange _exchange) throws Exception
	{
		if (!_exchange.getRequestURI().getPath().equals("/" + m_strSiteId + ".apk"))
		{
			send(_exchange, 404, "text/plain; charset=utf-8", "not found".getBytes(StandardCharsets.UTF_8));
			return;
		}

		String strLine = "Slitte " + m_strSiteId + " version " + m_data.getJSONObject("Settings").getJSONObject("StoreData").getInt("Version") + "\n";
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		while (out.size() < 4096)
		{
			out.write(strLine.getBytes(StandardCharsets.UTF_8));
		}
		send(_exchange, 200, "application/vnd.android.package-archive", out.toByteArray());
	}

	/** the playlist at Settings.RadioStreamURL and each stream it lists (RadioStreams) */
	private void registerRadio()
	{
		String strPlaylist = m_data.optJSONObject("Settings").optString("RadioStreamURL");
		JSONArray jaStreams = m_data.optJSONArray("RadioStreams");
		if (strPlaylist.isEmpty() || jaStreams == null)
		{
			return;
		}

		m_routes.put(URI.create(strPlaylist).getHost() + URI.create(strPlaylist).getPath(), this::servePlaylist);
		for (int i = 0; i < jaStreams.length(); i++)
		{
			URI uri = URI.create(jaStreams.optString(i));
			m_routes.put(uri.getHost() + uri.getPath(), this::serveAudio);
		}
	}

	/** an .m3u playlist of RadioStreams in their order */
	private void servePlaylist(HttpExchange _exchange) throws Exception
	{
		JSONArray jaStreams = m_data.getJSONArray("RadioStreams");
		StringBuilder sb = new StringBuilder("#EXTM3U\n");
		for (int i = 0; i < jaStreams.length(); i++)
		{
			sb.append("#EXTINF:-1,Stream ").append(i + 1).append('\n').append(jaStreams.getString(i)).append('\n');
		}
		send(_exchange, 200, "audio/x-mpegurl", sb.toString().getBytes(StandardCharsets.UTF_8));
	}

	/** half a second of silence as WAV (8 kHz, 8 bit, mono) */
	private void serveAudio(HttpExchange _exchange) throws Exception
	{
		int iSamples = 4000;
		java.nio.ByteBuffer buffer = java.nio.ByteBuffer.allocate(44 + iSamples).order(java.nio.ByteOrder.LITTLE_ENDIAN);
		buffer.put("RIFF".getBytes(StandardCharsets.US_ASCII)).putInt(36 + iSamples).put("WAVEfmt ".getBytes(StandardCharsets.US_ASCII));
		buffer.putInt(16).putShort((short) 1).putShort((short) 1).putInt(8000).putInt(8000).putShort((short) 1).putShort((short) 8);
		buffer.put("data".getBytes(StandardCharsets.US_ASCII)).putInt(iSamples);
		while (buffer.hasRemaining())
		{
			buffer.put((byte) 0x80);
		}
		send(_exchange, 200, "audio/wav", buffer.array());
	}

	// endregion

	// region staff ("Pro"): BarForce order service (cards per table, unpaid articles, staff orders), PayBit, account login

	/** StatusCodes of the order service for a card: unknown, blocked */
	private static final int STATUS_UNKNOWN_USER = 2;
	private static final int STATUS_USER_BLOCKED = 3;

	/** RespData.Status of PayBit: ok, ok without data; refusals */
	private static final int PAYBIT_OK = 1000;
	private static final int PAYBIT_NO_DATA = 1014;
	private static final int PAYBIT_UNKNOWN_TERMINAL = 1003;
	private static final int PAYBIT_UNKNOWN_CARD = 1010;
	private static final int PAYBIT_INSUFFICIENT = 1011;
	private static final int PAYBIT_BLOCKED = 1012;
	private static final int PAYBIT_WRONG_CARD_TYPE = 1013;
	private static final int PAYBIT_NOT_OPEN = 1015;

	/** a PayBit method: reqData in, answer out (RespData 1000 is added when missing) */
	private interface PayBitMethod
	{
		JSONObject call(JSONObject _reqData) throws Exception;
	}

	/** a refused PayBit call: answered with this RespData.Status and ResponseText */
	private static class PayBitRefusal extends Exception
	{
		private static final long serialVersionUID = 1L;

		final int m_iStatus;

		PayBitRefusal(int _iStatus, String _strText)
		{
			super(_strText);
			m_iStatus = _iStatus;
		}
	}

	/** the Pro section's cards (PersonID -> card with balance and bookings) and unpaid orders, as state */
	private void initPro() throws Exception
	{
		JSONObject pro = m_data.optJSONObject("Pro");
		if (pro == null)
		{
			return;
		}
		JSONArray jaCards = copy(pro.getJSONArray("Cards"));
		for (int i = 0; i < jaCards.length(); i++)
		{
			m_proCards.put(jaCards.getJSONObject(i).getString("PersonID"), jaCards.getJSONObject(i));
		}
		JSONArray jaUnpaidOrders = pro.getJSONArray("UnpaidOrders");
		for (int i = 0; i < jaUnpaidOrders.length(); i++)
		{
			m_jaUnpaidOrders.put(copy(jaUnpaidOrders.getJSONObject(i)));
		}
	}

	/** a location is Pro when its LocationData carry a ChaynsPro licence */
	private boolean isProLocation()
	{
		return m_data.has("Pro") && m_data.optJSONObject("LocationData").optInt("ChaynsProLicense") > 0;
	}

	/** registers a function of the order service (live and test base path) */
	private void proOrderService(String _strFunction, JsonFunction _function)
	{
		Route route = exchange -> answerJson(exchange, _function);
		m_routes.put("/BarForceWCF/BarForceService.svc/" + _strFunction, route);
		m_routes.put("/BarForceWCFtest/BarForceService.svc/" + _strFunction, route);
	}

	/** the location's active guest cards (cards at a table), grouped by table; amounts in euros */
	private JSONObject getActiveCards(JSONObject _request) throws Exception
	{
		checkProLocation(_request);
		Map<String, JSONArray> tables = new java.util.TreeMap<String, JSONArray>();
		for (JSONObject card : m_proCards.values())
		{
			String strTableNo = getString(card, "TableNo");
			if (strTableNo.isEmpty() || isCashCard(card))
			{
				continue;
			}
			JSONObject answer = new JSONObject();
			answer.put("CardID", card.getString("PersonID"));
			answer.put("Firstname", card.getString("Firstname"));
			answer.put("Lastname", card.getString("Lastname"));
			answer.put("Dispo", card.getInt("Dispo") / 100.0);
			answer.put("AccountBalance", getBalance(card) / 100.0);
			tables.computeIfAbsent(strTableNo, k -> new JSONArray()).put(answer);
		}

		JSONArray jaTables = new JSONArray();
		for (Map.Entry<String, JSONArray> table : tables.entrySet())
		{
			jaTables.put(new JSONObject().put("TableNo", table.getKey()).put("Cards", table.getValue()));
		}
		return new JSONObject().put("Tables", jaTables);
	}

	/** the articles not paid yet (Amount > PaidAmount), grouped by table, with name and price from the article list */
	private JSONObject getUnpaidArticles(JSONObject _request) throws Exception
	{
		checkProLocation(_request);
		Map<String, JSONArray> tables = new java.util.TreeMap<String, JSONArray>();
		for (int i = 0; i < m_jaUnpaidOrders.length(); i++)
		{
			JSONObject order = m_jaUnpaidOrders.getJSONObject(i);
			JSONArray jaArticles = order.getJSONArray("Articles");
			for (int j = 0; j < jaArticles.length(); j++)
			{
				JSONObject row = jaArticles.getJSONObject(j);
				if (row.getInt("Amount") <= row.getInt("PaidAmount"))
				{
					continue;
				}
				JSONObject article = findById(m_data.getJSONArray("Articles"), "ArticleID", row.getLong("ArticleID"));
				JSONObject answer = copy(row);
				answer.put("ArticleName", article.getString("ArticleName"));
				answer.put("Price", article.getDouble("PriceBrutto"));
				answer.put("OrderID", order.getLong("OrderID"));
				answer.put("OrderTime", order.getLong("OrderTime"));
				tables.computeIfAbsent(order.getString("TableNo"), k -> new JSONArray()).put(answer);
			}
		}

		JSONArray jaTables = new JSONArray();
		for (Map.Entry<String, JSONArray> table : tables.entrySet())
		{
			jaTables.put(new JSONObject().put("TableNo", table.getKey()).put("Articles", table.getValue()));
		}
		return new JSONObject().put("Tables", jaTables);
	}

	/**
	 * pays unpaid articles (PaymentInfo: OrderArticleID, Amount) with the card CardID: the terminal's cash-payment card
	 * takes cash, a guest card is charged within its balance and Dispo; all or nothing; refused (NotAuthorized) without the Pro licence
	 */
	private JSONObject setArticlePayment(JSONObject _request) throws Exception
	{
		checkSite(_request);
		if (!isProLocation())
		{
			throw new Refusal(STATUS_NOT_AUTHORIZED, "Keine ChaynsPro-Location.");
		}
		JSONObject card = findOrderCard(getString(_request, "CardID"));

		JSONArray jaPayments = _request.getJSONArray("PaymentInfo");
		List<JSONObject> alRows = new ArrayList<JSONObject>();
		JSONArray jaBookings = new JSONArray();
		int iTotal = 0;
		for (int i = 0; i < jaPayments.length(); i++)
		{
			JSONObject payment = jaPayments.getJSONObject(i);
			JSONObject row = findUnpaidRow(payment.getLong("OrderArticleID"));
			int iAmount = payment.getInt("Amount");
			if (row == null || iAmount <= 0 || iAmount > row.getInt("Amount") - row.getInt("PaidAmount"))
			{
				throw new Refusal(STATUS_INVALID_REQUEST, "Artikel " + payment.getLong("OrderArticleID") + " ist nicht mehr offen.");
			}
			JSONObject article = findById(m_data.getJSONArray("Articles"), "ArticleID", row.getLong("ArticleID"));
			int iPrice = (int) Math.round(article.getDouble("PriceBrutto") * 100);
			iTotal += iPrice * iAmount;
			alRows.add(row);
			jaBookings.put(booking(article, iAmount, iPrice));
		}

		chargeCard(card, iTotal, jaBookings);
		for (int i = 0; i < alRows.size(); i++)
		{
			JSONObject row = alRows.get(i);
			row.put("PaidAmount", row.getInt("PaidAmount") + jaPayments.getJSONObject(i).getInt("Amount"));
		}
		return new JSONObject();
	}

	/**
	 * SendOrder of a staff terminal: the staff member (StaffFBUserID) books the order on the card of
	 * AccountingData.CardRFID; its articles must carry that card's PersonID. The cash-payment card leaves the articles
	 * unpaid at the table, a guest card is charged within its balance and Dispo and is then active at the table.
	 */
	private JSONObject sendStaffOrder(JSONObject _request) throws Exception
	{
		checkSite(_request);
		if (!isProLocation() || !m_data.getJSONObject("Pro").getJSONArray("Staff").toString().contains("\"" + getString(_request, "StaffFBUserID") + "\""))
		{
			throw new Refusal(STATUS_NOT_AUTHORIZED, "Nur Mitarbeiter der Location dürfen für Gäste bestellen.");
		}
		JSONObject accountingData = _request.optJSONObject("AccountingData");
		JSONObject card = findOrderCard((accountingData == null) ? "" : getString(accountingData, "CardRFID"));

		String strTableNo = getString(_request, "TableNo");
		long lOrderId = 6000 + m_jaStaffOrders.length() + 1;
		JSONArray jaOrderArticles = _request.getJSONArray("OrderArticles");
		JSONArray jaRows = new JSONArray();
		JSONArray jaBookings = new JSONArray();
		int iTotal = 0;
		for (int i = 0; i < jaOrderArticles.length(); i++)
		{
			JSONObject orderArticle = jaOrderArticles.getJSONObject(i);
			JSONObject article = findById(m_data.getJSONArray("Articles"), "ArticleID", orderArticle.getLong("ArticleID"));
			if (article == null || !card.getString("PersonID").equals(getString(orderArticle, "PersonID")))
			{
				throw new Refusal(STATUS_INVALID_REQUEST, "Artikel " + orderArticle.optLong("ArticleID") + " gehört nicht zur Karte.");
			}
			int iAmount = orderArticle.getInt("Amount");
			int iPrice = (int) Math.round(article.getDouble("PriceBrutto") * 100);
			iTotal += iPrice * iAmount;
			jaRows.put(new JSONObject().put("OrderArticleID", lOrderId * 10 + i + 1).put("ArticleID", article.getLong("ArticleID"))
					.put("Amount", iAmount).put("PaidAmount", 0));
			jaBookings.put(booking(article, iAmount, iPrice));
		}

		if (isCashCard(card))
		{
			m_jaUnpaidOrders.put(new JSONObject().put("OrderID", lOrderId).put("TableNo", strTableNo)
					.put("OrderTime", machineTime() / 1000).put("Articles", jaRows));
		}
		else
		{
			chargeCard(card, iTotal, jaBookings);
			card.put("TableNo", strTableNo);
		}

		JSONObject order = new JSONObject();
		order.put("OrderID", lOrderId);
		order.put("TableNo", strTableNo);
		order.put("CardID", card.getString("PersonID"));
		order.put("StaffFBUserID", getString(_request, "StaffFBUserID"));
		order.put("StaffFBUserName", getString(_request, "StaffFBUserName"));
		order.put("StaffPersonID", getString(_request, "StaffPersonID"));
		order.put("Total", iTotal);
		order.put("OrderArticles", copy(jaOrderArticles));
		order.put("TKWYOrderRequest", _request.optJSONObject("TKWYOrderRequest"));
		m_jaStaffOrders.put(order);
		return new JSONObject().put("OrderID", lOrderId);
	}

	/** refuses an order service request for a location other than the data's or one without a Pro licence */
	private void checkProLocation(JSONObject _request) throws Exception
	{
		if (!isProLocation() || _request.optLong("LocationID") != m_data.getJSONObject("Location").getLong("LocationID"))
		{
			throw new Refusal(STATUS_NOT_AUTHORIZED, "Keine ChaynsPro-Location.");
		}
	}

	/** the card (by PersonID or RFID) an order or payment is booked on; unknown and blocked cards are refused */
	private JSONObject findOrderCard(String _strCardId) throws Exception
	{
		JSONObject card = findProCard(_strCardId);
		if (card == null)
		{
			throw new Refusal(STATUS_UNKNOWN_USER, "Karte '" + _strCardId + "' ist unbekannt.");
		}
		if (card.optBoolean("Blocked"))
		{
			throw new Refusal(STATUS_USER_BLOCKED, "Die Karte ist gesperrt.");
		}
		return card;
	}

	/** charges a guest card (the cash-payment card takes cash): refused beyond balance + Dispo; the bookings are added */
	private void chargeCard(JSONObject _card, int _iTotal, JSONArray _jaBookings) throws Exception
	{
		if (isCashCard(_card))
		{
			return;
		}
		int iAvailable = getBalance(_card) + _card.getInt("Dispo");
		if (_iTotal > iAvailable)
		{
			throw new Refusal(STATUS_NOT_AUTHORIZED, "Guthaben reicht nicht: verfügbar " + euros(iAvailable) + ".");
		}
		if (!"CREDIT".equals(_card.getString("CardType")))
		{
			_card.put("AccountBalance", _card.getInt("AccountBalance") - _iTotal);
			for (int i = 0; i < _jaBookings.length(); i++)
			{
				JSONObject booking = _jaBookings.getJSONObject(i);
				booking.put("AmountCent", -booking.getInt("AmountCent"));
			}
		}
		for (int i = 0; i < _jaBookings.length(); i++)
		{
			_card.getJSONArray("Bookings").put(_jaBookings.get(i));
		}
	}

	/** a booking of _iAmount articles at _iPrice cents */
	private static JSONObject booking(JSONObject _article, int _iAmount, int _iPrice) throws Exception
	{
		JSONObject booking = new JSONObject();
		booking.put("ArticleNoFull", String.valueOf(_article.getLong("ArticleID")));
		booking.put("BookingText", _article.getString("ArticleName"));
		booking.put("ArticleCount", _iAmount);
		booking.put("EPreisCent", _iPrice);
		booking.put("AmountCent", _iPrice * _iAmount);
		booking.put("GutscheinRabattFlag", 0);
		return booking;
	}

	/** the balance in cents: a coupon card ("CREDIT") owes its open positions */
	private static int getBalance(JSONObject _card) throws Exception
	{
		if (!"CREDIT".equals(_card.getString("CardType")))
		{
			return _card.getInt("AccountBalance");
		}
		int iOpen = 0;
		JSONArray jaBookings = _card.getJSONArray("Bookings");
		for (int i = 0; i < jaBookings.length(); i++)
		{
			iOpen += jaBookings.getJSONObject(i).getInt("ArticleCount") * jaBookings.getJSONObject(i).getInt("EPreisCent");
		}
		return -iOpen;
	}

	private boolean isCashCard(JSONObject _card) throws Exception
	{
		return _card.getString("PersonID").equals(m_data.getJSONObject("Pro").getJSONObject("Terminal").getString("CashPaymentCard"));
	}

	/** a card of the Pro section by PersonID or RFID, null if none */
	private JSONObject findProCard(String _strCardId) throws Exception
	{
		for (JSONObject card : m_proCards.values())
		{
			if (card.getString("PersonID").equalsIgnoreCase(_strCardId) || card.getString("RFID").equalsIgnoreCase(_strCardId))
			{
				return card;
			}
		}
		return null;
	}

	private JSONObject findUnpaidRow(long _lOrderArticleId) throws Exception
	{
		for (int i = 0; i < m_jaUnpaidOrders.length(); i++)
		{
			JSONObject row = findById(m_jaUnpaidOrders.getJSONObject(i).getJSONArray("Articles"), "OrderArticleID", _lOrderArticleId);
			if (row != null)
			{
				return row;
			}
		}
		return null;
	}

	private static String euros(int _iCents)
	{
		return euros(_iCents / 100.0) + " €";
	}

	/**
	 * PayBit CallWBSMethod.aspx: form body encoding=utf8&method=<M>&reqData=<JSON>; the answer carries RespData
	 * {Status, ResponseText} (1000 ok)
	 */
	private void callPayBitMethod(HttpExchange _exchange) throws Exception
	{
		Map<String, String> form = readForm(_exchange);
		String strMethod = form.get("method");
		JSONObject reqData = new JSONObject(form.containsKey("reqData") ? form.get("reqData") : "{}");

		Map<String, PayBitMethod> methods = new HashMap<String, PayBitMethod>();
		methods.put("GetPersonData", this::payBitGetPersonData);
		methods.put("GetAccountBookings", request -> payBitGetBookings(request, false));
		methods.put("GetCouponBookings", request -> payBitGetBookings(request, true));
		methods.put("AccountBooking", this::payBitAccountBooking);
		methods.put("CouponPayment", this::payBitCouponPayment);

		JSONObject response;
		try
		{
			if (!methods.containsKey(strMethod) || !isProLocation())
			{
				throw new PayBitRefusal(PAYBIT_UNKNOWN_TERMINAL, "Methode '" + strMethod + "' ist hier nicht verfügbar.");
			}
			response = methods.get(strMethod).call(reqData);
			if (!response.has("RespData"))
			{
				response.put("RespData", new JSONObject().put("Status", PAYBIT_OK));
			}
		}
		catch (PayBitRefusal refusal)
		{
			response = new JSONObject().put("RespData", new JSONObject().put("Status", refusal.m_iStatus).put("ResponseText", refusal.getMessage()));
		}
		send(_exchange, 200, "application/json; charset=utf-8", response.toString().getBytes(StandardCharsets.UTF_8));
	}

	/** GetPersonData {CardID}: the card's person, type and amounts in cents */
	private JSONObject payBitGetPersonData(JSONObject _reqData) throws Exception
	{
		JSONObject card = findProCard(getString(_reqData, "CardID"));
		if (card == null)
		{
			throw new PayBitRefusal(PAYBIT_UNKNOWN_CARD, "Karte unbekannt.");
		}
		JSONObject person = new JSONObject();
		person.put("RFID", card.getString("RFID"));
		person.put("PersonID", card.getString("PersonID"));
		person.put("CardType", card.getString("CardType"));
		person.put("AccountBalance", getBalance(card));
		person.put("Dispo", card.getInt("Dispo"));
		person.put("AmountAvailable", getBalance(card) + card.getInt("Dispo"));
		return person;
	}

	/** GetAccountBookings / GetCouponBookings {ReqData{ProfileID, CardID}}: the bookings of an account or coupon card (1014: none) */
	private JSONObject payBitGetBookings(JSONObject _reqData, boolean _bCoupon) throws Exception
	{
		JSONObject card = findTerminalCard(_reqData.optJSONObject("ReqData"));
		JSONArray jaBookings = ("CREDIT".equals(card.getString("CardType")) == _bCoupon) ? copy(card.getJSONArray("Bookings")) : new JSONArray();
		JSONObject response = new JSONObject().put("bookings", jaBookings);
		if (jaBookings.length() == 0)
		{
			response.put("RespData", new JSONObject().put("Status", PAYBIT_NO_DATA));
		}
		return response;
	}

	/** AccountBooking {AmountCent (negative: pay out), ReqData{ProfileID, CardID}}: cash in or out of an account card */
	private JSONObject payBitAccountBooking(JSONObject _reqData) throws Exception
	{
		JSONObject card = findTerminalCard(_reqData.optJSONObject("ReqData"));
		int iAmount = _reqData.getInt("AmountCent");
		if ("CREDIT".equals(card.getString("CardType")) || isCashCard(card))
		{
			throw new PayBitRefusal(PAYBIT_WRONG_CARD_TYPE, "Die Karte hat kein Konto.");
		}
		if (card.optBoolean("Blocked"))
		{
			throw new PayBitRefusal(PAYBIT_BLOCKED, "Die Karte ist gesperrt.");
		}
		if (iAmount < 0 && -iAmount > card.getInt("AccountBalance"))
		{
			throw new PayBitRefusal(PAYBIT_INSUFFICIENT, "Guthaben reicht nicht: " + euros(card.getInt("AccountBalance")) + ".");
		}
		card.put("AccountBalance", card.getInt("AccountBalance") + iAmount);
		JSONObject booking = new JSONObject();
		booking.put("ArticleNoFull", "");
		booking.put("BookingText", (iAmount > 0) ? "Einzahlung" : "Auszahlung");
		booking.put("ArticleCount", 1);
		booking.put("EPreisCent", iAmount);
		booking.put("AmountCent", iAmount);
		booking.put("GutscheinRabattFlag", 0);
		card.getJSONArray("Bookings").put(booking);
		return new JSONObject();
	}

	/**
	 * CouponPayment {SrcPersonID, Positions[{ArticleNo, ArticleCount, EPreisCent}], ReqData{ProfileID, CardID = the
	 * terminal's cash-payment card}}: the positions of a coupon card paid in cash; each must still be open
	 */
	private JSONObject payBitCouponPayment(JSONObject _reqData) throws Exception
	{
		JSONObject cashCard = findTerminalCard(_reqData.optJSONObject("ReqData"));
		JSONObject card = findProCard(getString(_reqData, "SrcPersonID"));
		if (!isCashCard(cashCard) || card == null || !"CREDIT".equals(card.getString("CardType")))
		{
			throw new PayBitRefusal(PAYBIT_WRONG_CARD_TYPE, "Nur Gutscheinkarten werden bar bezahlt.");
		}
		if (card.optBoolean("Blocked"))
		{
			throw new PayBitRefusal(PAYBIT_BLOCKED, "Die Karte ist gesperrt.");
		}

		JSONArray jaOpen = copy(card.getJSONArray("Bookings"));
		JSONArray jaPositions = _reqData.getJSONArray("Positions");
		for (int i = 0; i < jaPositions.length(); i++)
		{
			JSONObject position = jaPositions.getJSONObject(i);
			JSONObject open = null;
			for (int j = 0; j < jaOpen.length() && open == null; j++)
			{
				JSONObject booking = jaOpen.getJSONObject(j);
				if (booking.getString("ArticleNoFull").equals(getString(position, "ArticleNo"))
						&& booking.getInt("EPreisCent") == position.getInt("EPreisCent") && booking.getInt("ArticleCount") >= position.getInt("ArticleCount"))
				{
					open = booking;
				}
			}
			if (open == null)
			{
				throw new PayBitRefusal(PAYBIT_NOT_OPEN, "Position " + getString(position, "ArticleNo") + " ist nicht offen.");
			}
			open.put("ArticleCount", open.getInt("ArticleCount") - position.getInt("ArticleCount"));
		}

		JSONArray jaStillOpen = new JSONArray();
		for (int j = 0; j < jaOpen.length(); j++)
		{
			if (jaOpen.getJSONObject(j).getInt("ArticleCount") > 0)
			{
				jaStillOpen.put(jaOpen.getJSONObject(j));
			}
		}
		card.put("Bookings", jaStillOpen);
		return new JSONObject();
	}

	/** the card ReqData.CardID names, asked for by the terminal ReqData.ProfileID names; refused otherwise */
	private JSONObject findTerminalCard(JSONObject _reqData) throws Exception
	{
		String strProfileId = (_reqData == null) ? "" : getString(_reqData, "ProfileID");
		if (!strProfileId.equals(m_data.getJSONObject("Pro").getJSONObject("Terminal").getString("TerminalProfileID")))
		{
			throw new PayBitRefusal(PAYBIT_UNKNOWN_TERMINAL, "Terminalprofil '" + strProfileId + "' ist unbekannt.");
		}
		JSONObject card = findProCard(getString(_reqData, "CardID"));
		if (card == null)
		{
			throw new PayBitRefusal(PAYBIT_UNKNOWN_CARD, "Karte unbekannt.");
		}
		return card;
	}

	/**
	 * GetAccountData.aspx as the kiosk's login check (validateAccountData reads only the HTTP status): 200 with a short
	 * gzipped <accountdata> for a card's PersonID or RFID (nickname) and the MD5 of its password; 401 otherwise
	 */
	private void validateAccountLogin(HttpExchange _exchange, Map<String, String> _form) throws Exception
	{
		JSONObject card = findProCard(_form.get("nickname"));
		if (card == null || !card.has("Password") || !md5(card.getString("Password")).equalsIgnoreCase(_form.get("password")))
		{
			send(_exchange, 401, "text/plain; charset=utf-8", "unknown login".getBytes(StandardCharsets.UTF_8));
			return;
		}
		sendGzipXml(_exchange, "<?xml version=\"1.0\" encoding=\"utf-8\"?><accountdata><personid>" + card.getString("PersonID") + "</personid></accountdata>");
	}

	private static String md5(String _strText) throws Exception
	{
		StringBuilder sbHex = new StringBuilder();
		for (byte b : java.security.MessageDigest.getInstance("MD5").digest(_strText.getBytes(StandardCharsets.UTF_8)))
		{
			sbHex.append(String.format("%02x", b & 0xFF));
		}
		return sbHex.toString();
	}

	// endregion

	// region helpers

	/** refuses a portal request whose ReqData.SiteID is not the data's */
	private void checkSite(JSONObject _request) throws Refusal
	{
		JSONObject reqData = _request.optJSONObject("ReqData");
		String strSiteId = (reqData == null) ? "" : getString(reqData, "SiteID");

		if (!m_strSiteId.equals(strSiteId))
		{
			throw new Refusal(STATUS_INVALID_REQUEST, "Unbekannte SiteID '" + strSiteId + "'.");
		}
	}

	/**
	 * the account of the logged-in Facebook user: ReqData.FBAccessToken names it (and ReqData.FBUserID, if sent, must be
	 * its id); null when not logged in or the token is unknown
	 */
	private JSONObject findAccount(JSONObject _request) throws Exception
	{
		JSONObject reqData = _request.optJSONObject("ReqData");
		if (reqData == null)
		{
			return null;
		}

		String strToken = getString(reqData, "FBAccessToken");
		String strUserId = getString(reqData, "FBUserID");
		if (strToken.isEmpty())
		{
			return null;
		}

		JSONArray jaAccounts = m_data.getJSONArray("Accounts");
		for (int i = 0; i < jaAccounts.length(); i++)
		{
			JSONObject account = jaAccounts.getJSONObject(i);
			if (strToken.equals(account.getString("FBAccessToken"))
					&& (strUserId.isEmpty() || strUserId.equals(account.getString("FBUserID"))))
			{
				return account;
			}
		}
		return null;
	}

	private static boolean isInGroup(JSONObject _account, int _iGroupId) throws Exception
	{
		JSONArray jaGroupIds = _account.getJSONArray("UACGroupIDs");
		for (int i = 0; i < jaGroupIds.length(); i++)
		{
			if (jaGroupIds.getInt(i) == _iGroupId)
			{
				return true;
			}
		}
		return false;
	}

	private String getGroupName(int _iGroupId) throws Exception
	{
		JSONObject group = findById(m_data.getJSONArray("UACGroups"), "GroupID", _iGroupId);
		return (group == null) ? "" : group.getString("Name");
	}

	/** the device id the request carries in ReqData.DeviceData.UDID, "" if none */
	private static String getUdid(JSONObject _request)
	{
		JSONObject reqData = _request.optJSONObject("ReqData");
		JSONObject deviceData = (reqData == null) ? null : reqData.optJSONObject("DeviceData");
		return (deviceData == null) ? "" : getString(deviceData, "UDID");
	}

	/** the entries whose _strKey is greater than _lTimeStamp (all for 0) */
	private static JSONArray changedSince(JSONArray _jaEntries, String _strKey, long _lTimeStamp) throws Exception
	{
		JSONArray jaChanged = new JSONArray();
		for (int i = 0; i < _jaEntries.length(); i++)
		{
			JSONObject entry = _jaEntries.getJSONObject(i);
			if (_lTimeStamp == 0 || entry.optLong(_strKey) > _lTimeStamp)
			{
				jaChanged.put(copy(entry));
			}
		}
		return jaChanged;
	}

	private static JSONObject findById(JSONArray _jaEntries, String _strKey, long _lId) throws Exception
	{
		for (int i = 0; i < _jaEntries.length(); i++)
		{
			JSONObject entry = _jaEntries.getJSONObject(i);
			if (entry.optLong(_strKey) == _lId)
			{
				return entry;
			}
		}
		return null;
	}

	/** a string value, "" if missing or null */
	private static String getString(JSONObject _object, String _strKey)
	{
		return _object.isNull(_strKey) ? "" : _object.optString(_strKey);
	}

	private static JSONObject status(int _iStatusCode, String _strMessage) throws Exception
	{
		JSONObject status = new JSONObject();
		status.put("StatusCode", _iStatusCode);
		status.put("StatusMessage", _strMessage);
		return status;
	}

	/** deep copies, so that answers never share objects with the data */
	private static JSONObject copy(JSONObject _object) throws Exception
	{
		return new JSONObject(_object.toString());
	}

	private static JSONArray copy(JSONArray _array) throws Exception
	{
		return new JSONArray(_array.toString());
	}

	private static String getHost(HttpExchange _exchange)
	{
		String strHost = _exchange.getRequestHeaders().getFirst("Host");
		if (strHost == null)
		{
			return "";
		}
		int iColon = strHost.indexOf(':');
		return ((iColon >= 0) ? strHost.substring(0, iColon) : strHost).toLowerCase();
	}

	private static void send(HttpExchange _exchange, int _iCode, String _strContentType, byte[] _abBody) throws IOException
	{
		_exchange.getResponseHeaders().set("Content-Type", _strContentType);
		_exchange.sendResponseHeaders(_iCode, _abBody.length);
		try (OutputStream out = _exchange.getResponseBody())
		{
			out.write(_abBody);
		}
	}

	private static byte[] readAll(InputStream _in) throws IOException
	{
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] abBuffer = new byte[8192];
		int iRead;
		while ((iRead = _in.read(abBuffer)) != -1)
		{
			out.write(abBuffer, 0, iRead);
		}
		return out.toByteArray();
	}

	private static String readFile(File _file) throws IOException
	{
		try (InputStream in = new FileInputStream(_file))
		{
			return new String(readAll(in), StandardCharsets.UTF_8);
		}
	}

	// endregion
}
