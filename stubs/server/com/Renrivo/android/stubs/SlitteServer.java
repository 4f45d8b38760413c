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
import java.net.InetSocketAddress;
import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.security.KeyStore;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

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
	private final List<String> m_alCalls = new ArrayList<String>();
	private final List<String> m_alBodies = new ArrayList<String>();
	/** takeaway and delivery-service reservations by OrderID, and the orders placed (confirmed) */
	private final Map<String, JSONObject> m_reservations = new HashMap<String, JSONObject>();
	private final List<JSONObject> m_orders = new ArrayList<JSONObject>();
	private int m_iNextOrderId = 7001;

	private final List<HttpServer> m_servers = new ArrayList<HttpServer>();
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

	/** test only: the location's order mode (Settings.OrderTypeID: 1 table, 2 takeaway, 3 delivery service, 4 order location) */
	public synchronized void setOrderTypeId(int _iOrderTypeId) throws Exception
	{
		m_data.getJSONObject("Settings").put("OrderTypeID", _iOrderTypeId);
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

		// InterCom (InterComFragment, InterComMessageActivity): two body forms, "ThreadUID" and "threaduid"
		interCom("InterCom_GetThreads", this::getInterComThreads);
		interCom("InterCom_PostMessage", this::postInterComMessage);
		interCom("InterCom_SetReadFlag", this::setInterComReadFlag);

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
		return response;
	}

	/** all tabs for TimeStamp 0, else the tabs changed since TimeStamp */
	private JSONObject getTabs(JSONObject _request) throws Exception
	{
		return new JSONObject().put("Tabs", changedSince(m_data.getJSONArray("Tabs"), "TimeStamp", _request.optLong("TimeStamp")));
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

	/** takes the total from the account's balance; refused (NotAuthorized) without an account or when it does not cover the total */
	private static void charge(JSONObject _account, double _dTotal) throws Exception
	{
		if (_account == null)
		{
			throw new Refusal(STATUS_NOT_AUTHORIZED, "Zum Bezahlen per Konto melde dich bitte an.");
		}
		double dBalance = _account.optDouble("Balance", 0);
		if (dBalance < _dTotal)
		{
			throw new Refusal(STATUS_NOT_AUTHORIZED, String.format(Locale.GERMANY, "Dein Guthaben von %.2f € reicht für %.2f € nicht aus.", dBalance, _dTotal));
		}
		_account.put("Balance", Math.round((dBalance - _dTotal) * 100) / 100.0);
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
		response.put("ResponseStatus", orderStatus(STATUS_OK, _bTKWY ? "Abholung am Tresen" : "", null));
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
		return reservationData(reservation, iPlaceId, Math.max(1, _request.optInt("NumPickupTimes", 4)));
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
