// Stand-in for the two servers the app talks to and that can't be had here: the records server
// (POST .../recordsweb2/apis) and the ad server (POST .../publicitat2/apis). One small HTTP server on
// 127.0.0.1; the app's URLs stay as written and the JVM settings http.proxyHost/http.proxyPort send
// them here. Records are kept in memory per game; the ad setup is read from a properties file on
// each request. Run alone: java stubs/server/standin/StandInServer.java [port] [setup file]
package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.FileInputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.security.MessageDigest;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;

public class StandInServer
{
	static class Rec
	{
		int id;
		String nom;
		int punts;
		String data;
		long order;
	}
	
	private final HttpServer server;
	private final String setupFile;
	private final Map<String, Map<String, Rec>> games = new HashMap<>();
	private int nextId = 1;
	
	public StandInServer(int port, String setupFile) throws Exception
	{
		this.setupFile = setupFile;
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		server.createContext("/", this::handle);
		server.start();
	}
	
	/**
	 * Starts on the port and with the setup file the settings standin.port and standin.setup name.
	 */
	public static StandInServer startFromSettings() throws Exception
	{
		return new StandInServer(Integer.getInteger("standin.port", 18089), System.getProperty("standin.setup", "stubs/ads-setup.properties"));
	}
	
	public void stop()
	{
		server.stop(0);
	}
	
	public static void main(String[] args) throws Exception
	{
		int port = args.length > 0 ? Integer.parseInt(args[0]) : 18089;
		new StandInServer(port, args.length > 1 ? args[1] : "stubs/ads-setup.properties");
		System.out.println("Stand-in records and ad server on 127.0.0.1:" + port);
	}
	
	private void handle(HttpExchange exchange)
	{
		try
		{
			Map<String, String> params = new HashMap<>();
			String form = new String(exchange.getRequestBody().readAllBytes(), "UTF-8");
			if (exchange.getRequestURI().getRawQuery() != null)
				form += "&" + exchange.getRequestURI().getRawQuery();
			for (String pair : form.split("&"))
				if (pair.contains("="))
					params.put(URLDecoder.decode(pair.substring(0, pair.indexOf('=')), "UTF-8"), URLDecoder.decode(pair.substring(pair.indexOf('=') + 1), "UTF-8"));
			String path = exchange.getRequestURI().getPath();
			String answer = null;
			if (path.endsWith("/recordsweb2/apis"))
				answer = records(params);
			else if (path.endsWith("/publicitat2/apis") && "getApp".equals(params.get("action")))
				answer = app();
			byte[] body = (answer == null ? "not found" : answer).getBytes("UTF-8");
			exchange.getResponseHeaders().set("Content-Type", answer == null ? "text/plain" : "application/json; charset=utf-8");
			exchange.sendResponseHeaders(answer == null ? 404 : 200, body.length);
			try (OutputStream out = exchange.getResponseBody())
			{
				out.write(body);
			}
		}
		catch (Exception e)
		{
			exchange.close();
		}
	}
	
	/**
	 * getRecords and addRecord: an added score counts only when crc is the MD5 of the decoded sco,
	 * and only the best score of each idUser is kept. Every call answers the top rows of the game
	 * and the caller's own record, each with its 1-based posicio.
	 */
	private synchronized String records(Map<String, String> params) throws Exception
	{
		String action = params.get("action");
		String game = params.getOrDefault("game", "");
		String idUser = params.getOrDefault("idUser", "");
		Map<String, Rec> recs = games.computeIfAbsent(game, k -> new HashMap<>());
		String result = "OK";
		if ("addRecord".equals(action))
		{
			String score = decodeScore(params.get("sco"));
			if (score == null || !score.matches("\\d{1,9}") || !md5(score).equals(params.get("crc")))
				result = "ERROR_CRC";
			else
			{
				Rec old = recs.get(idUser);
				if (old == null || Integer.parseInt(score) > old.punts)
				{
					Rec rec = new Rec();
					rec.id = old == null ? nextId++ : old.id;
					rec.nom = params.getOrDefault("name", "noname");
					rec.punts = Integer.parseInt(score);
					rec.data = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
					rec.order = System.nanoTime();
					recs.put(idUser, rec);
				}
			}
		}
		else if (!"getRecords".equals(action))
			result = "ERROR_ACTION";
		List<Rec> ranking = new ArrayList<>(recs.values());
		ranking.sort((a, b) -> a.punts != b.punts ? Integer.compare(b.punts, a.punts) : Long.compare(a.order, b.order));
		int rows = 20;
		try
		{
			rows = Integer.parseInt(params.get("rows"));
		}
		catch (Exception e) { }
		StringBuilder list = new StringBuilder();
		for (int i = 0; i < Math.min(rows, ranking.size()); i++)
			list.append(i > 0 ? "," : "").append(json(ranking.get(i), game, i + 1));
		Rec own = recs.get(idUser);
		return "{\"api\":" + quote(action) + ",\"result\":" + quote(result) + ",\"records\":[" + list + "]"
				+ (own == null ? "" : ",\"record\":" + json(own, game, ranking.indexOf(own) + 1)) + "}";
	}
	
	/**
	 * The ad setup: publiNetwork, package and versio go into the answer as they are, every other
	 * entry of the setup file into variables as a name=value line.
	 */
	private String app() throws Exception
	{
		Properties setup = new Properties();
		try (InputStream in = new FileInputStream(setupFile))
		{
			setup.load(in);
		}
		StringBuilder variables = new StringBuilder();
		for (String name : setup.stringPropertyNames())
			if (!name.equals("publiNetwork") && !name.equals("package") && !name.equals("versio"))
				variables.append(name).append('=').append(setup.getProperty(name)).append('\n');
		return "{\"publiNetwork\":" + quote(setup.getProperty("publiNetwork", "")) + ",\"package\":" + quote(setup.getProperty("package", ""))
				+ ",\"versio\":" + Integer.parseInt(setup.getProperty("versio", "0").trim()) + ",\"variables\":" + quote(variables.toString()) + "}";
	}
	
	/**
	 * Inverse of the app's score encoding: three digits a character, each its code plus 7 times its
	 * 1-based position, modulo 1000.
	 */
	static String decodeScore(String sco)
	{
		if (sco == null || !sco.matches("(\\d{3})+"))
			return null;
		StringBuilder res = new StringBuilder();
		for (int i = 0; i < sco.length() / 3; i++)
			res.append((char)Math.floorMod(Integer.parseInt(sco.substring(3 * i, 3 * i + 3)) - 7 * (i + 1), 1000));
		return res.toString();
	}
	
	static String md5(String text) throws Exception
	{
		StringBuilder res = new StringBuilder();
		for (byte b : MessageDigest.getInstance("MD5").digest(text.getBytes("UTF-8")))
			res.append(String.format("%02x", b & 0xff));
		return res.toString();
	}
	
	private static String json(Rec rec, String game, int posicio)
	{
		return "{\"id\":" + rec.id + ",\"idGame\":" + quote(game) + ",\"nom\":" + quote(rec.nom) + ",\"punts\":" + rec.punts
				+ ",\"data\":" + quote(rec.data) + ",\"posicio\":" + posicio + "}";
	}
	
	private static String quote(String text)
	{
		if (text == null)
			return "null";
		StringBuilder res = new StringBuilder("\"");
		for (char c : text.toCharArray())
			res.append(c == '"' || c == '\\' ? "\\" + c : c < 0x20 ? String.format("\\u%04x", (int)c) : String.valueOf(c));
		return res.append('"').toString();
	}
}
