// Stand-in for the app's own server (hosts app-api.example and portal-api.example), which can't be had here.
// One JDK HttpServer on 127.0.0.1 that the app reaches as its HTTP proxy (http.proxyHost/http.proxyPort);
// it answers by Host header and path, computing each result from the request.
package stubserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONException;
import org.json.JSONObject;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UncheckedIOException;
import java.net.InetSocketAddress;
import java.net.URI;
import java.net.URLDecoder;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;

import javax.imageio.ImageIO;

public class StubServer {
	private static final String PKG = "jp.ne.telronor.apps.kagu";
	private static final String[] SOUL = {"開拓", "調和", "表現", "堅実", "自由", "奉仕", "探究", "達成", "博愛"};
	private static final String[] SITUATION = {"新しい出会いが近づいている", "心を整える時期にある", "周りの人に支えられている", "大きな変化を迎えようとしている"};
	private static final String[] FUTURE = {"穏やかな幸せに包まれます", "努力が実を結びます", "新しい世界が開けます", "大切な人との絆が深まります"};
	private static final String[] DAY = {"日", "月", "火", "水", "木", "金", "土"};
	private static final String[] TIP = {"ゆっくり休んで心を満たしましょう。", "新しいことを始めるのに良い日です。", "人との会話から幸運が訪れます。",
			"丁寧な仕事が評価されます。", "直感を信じて動きましょう。", "身の回りを整えると運気が上がります。", "好きなことに時間を使いましょう。"};

	private final HttpServer mServer;
	private final List<String> mRequests = Collections.synchronizedList(new ArrayList<String>());
	private final Map<String, String> mResults = new ConcurrentHashMap<String, String>();
	/** Request ids whose result may be downloaded: free menus, and paid ones once their purchase is tracked. */
	private final Set<String> mOpen = ConcurrentHashMap.newKeySet();
	private final AtomicInteger mSeq = new AtomicInteger(10000);
	private final String mMenuPath = System.getProperty("stub.menu", "src/main/assets/menu.json");

	private StubServer(int port) throws IOException {
		mServer = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		mServer.createContext("/", this::handle);
		mServer.start();
	}

	public static StubServer start(int port) {
		try {
			return new StubServer(port);
		} catch (IOException e) {
			throw new UncheckedIOException(e);
		}
	}

	public int port() {
		return mServer.getAddress().getPort();
	}

	public void stop() {
		mServer.stop(0);
	}

	public List<String> requests() {
		synchronized (mRequests) {
			return new ArrayList<String>(mRequests);
		}
	}

	private void handle(HttpExchange ex) throws IOException {
		URI uri = ex.getRequestURI();
		String host = ex.getRequestHeaders().getFirst("Host");
		if (host == null) host = uri.getHost();
		host = host.replaceFirst(":\\d+$", "");
		String path = uri.getPath();
		Map<String, String> p = new LinkedHashMap<String, String>();
		parse(uri.getRawQuery(), p);
		parse(new String(read(ex.getRequestBody()), "UTF-8"), p);
		String line = ex.getRequestMethod() + " http://" + host + path + " " + p;
		mRequests.add(line);
		System.out.println("StubServer: " + line);
		byte[] out = null;
		String type = "application/json; charset=UTF-8";
		try {
			String key = host + path;
			if (key.equals("app-api.example/android/api/result.html")) {
				out = result(p).getBytes("UTF-8");
			} else if (key.equals("app-api.example/android/api/resultDownload.html")) {
				String r = p.get("key") == null ? null : mResults.get(p.get("key"));
				if (r != null && !mOpen.contains(p.get("key"))) r = error("購入されていない鑑定結果です。");
				out = (r != null ? r : error("鑑定結果が見つかりません。")).getBytes("UTF-8");
			} else if (key.equals("app-api.example/android/api/menu.html")) {
				JSONObject m = menus();
				m.put("control", new JSONObject().put("error", "0").put("msg", "メニューを更新しました"));
				out = m.toString().getBytes("UTF-8");
			} else if (key.equals("app-api.example/android/api/info.html")) {
				Calendar c = Calendar.getInstance();
				String msg = (c.get(Calendar.MONTH) + 1) + "月" + c.get(Calendar.DAY_OF_MONTH) + "日（" + DAY[c.get(Calendar.DAY_OF_WEEK) - 1]
						+ "）の運勢：" + TIP[c.get(Calendar.DAY_OF_WEEK) - 1];
				out = ok().put("info", new JSONObject().put("MSG", msg)).toString().getBytes("UTF-8");
			} else if (key.equals("app-api.example/android/api/tracking.html") || key.equals("app-api.example/android/api/idfaRegist.html")) {
				if ("purchase".equals(p.get("action")) && p.get("request") != null) mOpen.add(p.get("request"));
				out = ok().toString().getBytes("UTF-8");
			} else if (key.equals("portal-api.example/adv/getAD.html")) {
				out = banner(p.get("position")).getBytes("UTF-8");
			} else if (key.startsWith("portal-api.example/adv/img/") && path.endsWith(".png")) {
				out = png(path.substring(path.lastIndexOf('/') + 1, path.length() - 4));
				type = "image/png";
			} else if (key.equals("portal-api.example/api/leaflets.html")) {
				out = leaflets().getBytes("UTF-8");
			}
		} catch (JSONException e) {
			throw new IOException(e);
		}
		int code = 200;
		if (out == null) {
			code = 404;
			type = "text/plain";
			out = "not found".getBytes("UTF-8");
		}
		ex.getResponseHeaders().set("Content-Type", type);
		ex.sendResponseHeaders(code, out.length);
		OutputStream os = ex.getResponseBody();
		os.write(out);
		os.close();
	}

	private String result(Map<String, String> p) throws JSONException {
		String ttime = p.get("ttime");
		if (ttime == null || !md5(ttime + PKG).equals(p.get("key"))) return error("アクセスキーが正しくありません。");
		JSONObject menu = menu(p.get("menu_id"));
		if (menu == null) return error("メニューが見つかりません。");
		int persons = "2".equals(menu.optString("INPUT_LAYOUT_TYPE")) ? 2 : 1;
		String id = menu.getString("MENU_ID");
		int m = Math.abs(id.hashCode());
		JSONObject r = new JSONObject();
		String req = String.valueOf(mSeq.incrementAndGet());
		r.put("control", new JSONObject().put("error", "0").put("request", req).put("menu", id));
		int[][] v = new int[persons][];
		for (int i = 1; i <= persons; i++) {
			String sei = p.get("surname" + i), mei = p.get("givenname" + i), b = p.get("bymd" + i), sex = p.get("sex" + i);
			if (sei == null || sei.isEmpty() || mei == null || mei.isEmpty() || b == null || !b.matches("\\d{8}") || !("m".equals(sex) || "f".equals(sex))) {
				return error(i == 1 ? "プロフィールを正しく入力してください。" : "お相手のプロフィールを正しく入力してください。");
			}
			int sum = 0;
			for (char ch : b.toCharArray()) sum += ch - '0';
			int mon = Integer.parseInt(b.substring(4, 6)), day = Integer.parseInt(b.substring(6));
			int soul = 1 + (sum + 8) % 9;
			int sit = (mon + mei.length() + ("f".equals(sex) ? 1 : 0)) % 4 + 1;
			int fut = (day + sei.length() + m) % 4 + 1;
			v[i - 1] = new int[] {soul, sit, fut, mon, day, sum + sei.length() * 3 + mei.length() * 5 + ("f".equals(sex) ? 1 : 0)};
			r.put("person" + i, new JSONObject().put("SEI", sei).put("MEI", mei)
					.put("BIRTH_DAY", b.substring(0, 4) + "年" + mon + "月" + day + "日").put("SEX", "m".equals(sex) ? "男性" : "女性")
					.put("SOUL_NUM", "0" + soul).put("COM_PIC_1", "" + soul).put("COM_PIC_2", "" + sit).put("COM_PIC_3", "" + fut)
					.put("COM_TEXT_1", mei + "さんの魂の数は" + soul + "、「" + SOUL[soul - 1] + "」の魂です。--CUT--その力を信じることで、道は自然と開けていきます。")
					.put("COM_TEXT_2", "今のあなたは" + SITUATION[sit - 1] + "ようです。--CUT--焦らず一歩ずつ進みましょう。")
					.put("COM_TEXT_3", "これからの未来は" + FUTURE[fut - 1] + "。--CUT--その時を楽しみに待っていてください。"));
		}
		String mei = p.get("givenname1");
		int soul = v[0][0], sit = v[0][1], fut = v[0][2], num = v[0][5] + m % 7;
		int year = ttime.matches("\\d{4}.*") ? Integer.parseInt(ttime.substring(0, 4)) : 2020;
		List<JSONObject> paid = new ArrayList<JSONObject>(), paid1 = new ArrayList<JSONObject>(), paid2 = new ArrayList<JSONObject>();
		JSONObject all = menus();
		for (Iterator<String> it = all.keys(); it.hasNext();) {
			JSONObject o = all.optJSONObject(it.next());
			if (o == null || !o.has("MENU_ID") || isFree(o) || o.getString("MENU_ID").equals(id)) continue;
			paid.add(o);
			("2".equals(o.optString("INPUT_LAYOUT_TYPE")) ? paid2 : paid1).add(o);
		}
		StringBuilder next = new StringBuilder();
		for (int i = 0; i < Math.min(3, paid.size()); i++) {
			next.append(i > 0 ? "," : "").append(paid.get((m + i) % paid.size()).getString("MENU_ID"));
		}
		r.put("menu", new JSONObject().put("MENU_TITLE", menu.optString("MENU_TITLE")).put("MENU_LEAD", menu.optString("MENU_LEAD"))
				.put("CATEGORY_ID", menu.optString("CATEGORY_ID")).put("PAY_PRICE", menu.optString("PAY_PRICE"))
				.put("INPUT_LAYOUT_TYPE", menu.optString("INPUT_LAYOUT_TYPE"))
				.put("NEXT_MENU_LEAD", "あなたにおすすめの占いはこちら。<br>さらに詳しく占ってみませんか？").put("NEXT_MENU", next.toString()));
		r.put("message", new JSONObject().put("MSG", mei + "さん、ようこそ。あなたの生まれ持った数を読み解きました。/"
				+ mei + "さんの魂の数は" + soul + "。その数が示すことをお伝えします。"));
		List<JSONObject> bodies = new ArrayList<JSONObject>();
		bodies.add(body(24, "あなたの魂", "soul_0" + soul + "_2x/" + SOUL[soul - 1] + "/運命数" + soul + "/" + (soul % 2 == 0 ? "陰" : "陽"),
				"あなたの魂は「" + SOUL[soul - 1] + "」。--CUT--その魂は周りの人を明るく照らします。"));
		String yes = (num % 2 == 0) ? "YES" : "NO";
		String pct = String.valueOf(num * 7 % 90 + 10);
		String md = ((v[0][3] + soul) % 12 + 1) + "/" + ((v[0][4] + num) % 28 + 1);
		String ymd = (year + 1 + soul % 3) + "/" + (sit * 3) + "/" + (fut * 7);
		String yyyy = String.valueOf(year + 1 + fut % 3);
		String om = String.valueOf(soul % 3 + 1);
		StringBuilder f = new StringBuilder();
		for (int i = 0; i < 2 + soul % 3; i++) f.append(i > 0 ? "/" : "").append("future_").append((fut + i - 1) % 4 + 1);
		boolean free = isFree(menu);
		if (id.matches("free0[1-6]")) {
			bodies.add(body(3, "今の願いは叶う？", yes, "答えは" + yes + "です。--CUT--" + mei + "さんの気持ち次第で流れは変わります。"));
			bodies.add(body(28, "", "", mei + "さんへのメッセージです。--CUT--" + SITUATION[sit - 1] + "あなたは、今が踏み出す時です。"));
			if (!paid.isEmpty()) bodies.add(next(21, paid.get((id.charAt(5) - '1') % paid.size()), pct, "この先の運命をもっと詳しく。--CUT--続きで全てをお伝えします。"));
		} else if (id.equals("free07")) {
			bodies.add(body(5, "幸運の日", md, "幸運の日が見えています。--CUT--幸運が訪れるのは" + md + "頃。その日は積極的に動きましょう。"));
			bodies.add(body(29, "", om, "特典/" + mei + "さんへの小さな贈り物です。--CUT--大切に持っていてください。"));
			if (!paid1.isEmpty()) bodies.add(next(31, paid1.get(0), "soul_0" + soul + "_2x", "あなたの魂が導く次の占い。--CUT--続きで詳しくお伝えします。"));
		} else if (id.equals("free08") || id.equals("free09")) {
			bodies.add(body(30, "未来の姿", f.toString(), "二人の未来/これから訪れる未来の姿です。--CUT--" + FUTURE[fut - 1] + "。"));
			bodies.add(body(29, "", om, "特別なおまけ/" + mei + "さんだけの特別な印です。--CUT--幸運のお守りにしてください。"));
			if (!paid2.isEmpty()) bodies.add(next(23, paid2.get(0), "", "お相手との相性を占います。--CUT--お相手の情報を入れて続きをご覧ください。"));
		} else if (free) {
			bodies.add(body(3, "今日は良い日？", yes, "答えは" + yes + "です。--CUT--気持ちを楽にして過ごしましょう。"));
			bodies.add(body(4, "今日の運勢", pct, "今日の運勢を読み解きました。--CUT--今日の運勢は" + pct + "%です。小さな幸せを見つけてください。"));
			bodies.add(body(28, "", "", "今日のひとこと。--CUT--" + FUTURE[fut - 1] + "。"));
		} else if (persons == 2) {
			String pct2 = String.valueOf((num + v[1][5]) * 3 % 90 + 10);
			bodies.add(body(25, "二人の相性", pct2, "二人の相性を読み解きました。--CUT--二人の相性は" + pct2 + "%です。お互いを思いやることで絆が深まります。"));
			bodies.add(body(27, "二人の関係", "「" + SOUL[soul - 1] + "」と「" + SOUL[v[1][0] - 1] + "」", "二人は互いに補い合う関係です。--CUT--違いを楽しみましょう。"));
			bodies.add(body(4, "二人が近づく日", md, "二人の距離が縮まる日が見えています。--CUT--二人の距離が縮まるのは" + md + "頃。その日は素直な気持ちを伝えてください。"));
			bodies.add(body(5, "結ばれる年", yyyy, "二人が結ばれる年が見えています。--CUT--" + yyyy + "年頃に大きな転機が訪れます。その時を大切にしてください。"));
			bodies.add(body(30, "二人の未来", f.toString(), "二人の未来/二人に訪れる未来の姿です。--CUT--" + FUTURE[fut - 1] + "。"));
			if (firstTwo(all).equals(id)) {
				bodies.add(next(23, paid2.isEmpty() ? menu : paid2.get(0), "", "二人の運命をさらに占います。--CUT--続きで詳しくお伝えします。"));
			}
		} else {
			bodies.add(body(3, "願いは叶う？", yes, "答えは" + yes + "です。--CUT--" + mei + "さんの努力が実を結びます。"));
			bodies.add(body(4, "幸運度", pct, "あなたの幸運度を読み解きました。--CUT--あなたの幸運度は" + pct + "%です。今の気持ちを大切にしてください。"));
			bodies.add(body(5, "転機の日", ymd, "転機の訪れる日が見えています。--CUT--転機が訪れるのは" + ymd.replace('/', '.') + "頃。その日に向けて準備をしましょう。"));
			bodies.add(body(5, "運命の年", yyyy, "あなたにとって特別な年が見えています。--CUT--" + yyyy + "年は特別な年になります。新しいことに挑戦しましょう。"));
			bodies.add(body(26, "心と体の調子", pct, "心と体の調子を読み解きました。--CUT--心と体の調子は" + pct + "%です。無理をせず休む時間も作りましょう。"));
			bodies.add(body(27, "あなたのキーワード", "「" + SOUL[soul - 1] + "」", "キーワードはあなたを導きます。--CUT--迷った時に思い出してください。"));
			bodies.add(body(28, "", "", SITUATION[sit - 1] + "あなたへ。--CUT--" + FUTURE[fut - 1] + "。"));
			bodies.add(body(29, "", om, "おまけ/" + mei + "さんへの贈り物です。--CUT--幸運のお守りにしてください。"));
			bodies.add(body(30, "未来の姿", f.toString(), "あなたの未来/これから訪れる未来の姿です。--CUT--" + FUTURE[fut - 1] + "。"));
		}
		for (int i = 0; i < bodies.size(); i++) r.put("body" + (i + 1), bodies.get(i));
		String s = r.toString();
		mResults.put(req, s);
		if (free) mOpen.add(req);
		return s;
	}

	private static String firstTwo(JSONObject all) throws JSONException {
		for (Iterator<String> it = all.keys(); it.hasNext();) {
			JSONObject o = all.optJSONObject(it.next());
			if (o != null && o.has("MENU_ID") && !isFree(o) && "2".equals(o.optString("INPUT_LAYOUT_TYPE"))) return o.getString("MENU_ID");
		}
		return "";
	}

	private static JSONObject body(int type, String subtitle, String value, String msg) throws JSONException {
		return new JSONObject().put("SUBTITLE", subtitle).put("LAYOUT_TYPE", String.valueOf(type)).put("VALUE", value).put("MSG", msg);
	}

	private static JSONObject next(int type, JSONObject target, String value, String msg) throws JSONException {
		return body(type, target.optString("MENU_TITLE") + "の続き", value, msg).put("MENU_ID", target.getString("MENU_ID"))
				.put("MENUTITLE", target.optString("MENU_TITLE")).put("CATEGORY_ID", target.optString("CATEGORY_ID"));
	}

	private static boolean isFree(JSONObject menu) {
		int c = menu.optInt("CATEGORY_ID");
		return c == 0 || c == 14 || c == 100 || c == 200 || c == 300 || menu.optString("MENU_ID").startsWith("free");
	}

	private JSONObject menus() throws JSONException {
		try {
			return new JSONObject(new String(Files.readAllBytes(Paths.get(mMenuPath)), "UTF-8"));
		} catch (IOException e) {
			throw new UncheckedIOException(e);
		}
	}

	private JSONObject menu(String id) throws JSONException {
		JSONObject all = menus();
		for (Iterator<String> it = all.keys(); it.hasNext();) {
			JSONObject o = all.optJSONObject(it.next());
			if (o != null && id != null && id.equals(o.optString("MENU_ID"))) return o;
		}
		return null;
	}

	private String banner(String position) throws JSONException {
		if (position == null || !position.matches("\\d+")) return error("広告がありません。");
		int pos = Integer.parseInt(position);
		JSONObject ad = new JSONObject().put("IMAGE_URL", "http://portal-api.example/adv/img/" + pos + ".png");
		List<String> paid = paidIds();
		if (pos % 2 == 1 && !paid.isEmpty()) {
			ad.put("LINK", "").put("PACKAGE", PKG).put("MENU_ID", paid.get(pos % paid.size()));
		} else {
			ad.put("LINK", "http://portal-api.example/apps/" + pos + ".html").put("PACKAGE", "jp.example.apps.partner").put("MENU_ID", "");
		}
		return ok().put("ad", ad).toString();
	}

	private String leaflets() throws JSONException {
		List<String> paid = paidIds();
		JSONObject r = ok();
		if (!paid.isEmpty()) {
			JSONObject m = menu(paid.get(0));
			r.put("leaflet1", new JSONObject().put("TITLE", m.optString("MENU_TITLE")).put("LEAD", m.optString("MENU_LEAD"))
					.put("PACKAGE", PKG).put("LINK", "").put("MENU_ID", paid.get(0)));
		}
		r.put("leaflet" + (r.length()), new JSONObject().put("TITLE", "星のささやき").put("LEAD", "毎日の星占いをお届けするアプリです。")
				.put("PACKAGE", "jp.example.apps.partner").put("LINK", "http://portal-api.example/apps/partner.html").put("MENU_ID", ""));
		r.put("leaflet" + (r.length()), new JSONObject().put("TITLE", "占いコラム").put("LEAD", "運気を上げるヒントを読めるページです。")
				.put("PACKAGE", "").put("LINK", "http://portal-api.example/column/index.html").put("MENU_ID", ""));
		return r.toString();
	}

	private List<String> paidIds() throws JSONException {
		List<String> ids = new ArrayList<String>();
		JSONObject all = menus();
		for (Iterator<String> it = all.keys(); it.hasNext();) {
			JSONObject o = all.optJSONObject(it.next());
			if (o != null && o.has("MENU_ID") && !isFree(o)) ids.add(o.getString("MENU_ID"));
		}
		return ids;
	}

	private static byte[] png(String name) throws IOException {
		int pos = name.matches("\\d+") ? Integer.parseInt(name) : 0;
		boolean icon = pos >= 200;
		BufferedImage img = new BufferedImage(icon ? 57 : 320, icon ? 57 : 50, BufferedImage.TYPE_INT_RGB);
		int rgb = Color.HSBtoRGB((pos * 0.13f) % 1f, 0.6f, 0.8f);
		for (int x = 0; x < img.getWidth(); x++) for (int y = 0; y < img.getHeight(); y++) img.setRGB(x, y, rgb);
		ByteArrayOutputStream bos = new ByteArrayOutputStream();
		ImageIO.write(img, "png", bos);
		return bos.toByteArray();
	}

	private static JSONObject ok() throws JSONException {
		return new JSONObject().put("control", new JSONObject().put("error", "0"));
	}

	private static String error(String msg) {
		try {
			return new JSONObject().put("control", new JSONObject().put("error", "1").put("msg", msg)).toString();
		} catch (JSONException e) {
			throw new IllegalStateException(e);
		}
	}

	private static String md5(String s) {
		try {
			StringBuilder sb = new StringBuilder();
			for (byte b : MessageDigest.getInstance("MD5").digest(s.getBytes("UTF-8"))) sb.append(String.format("%02x", b & 0xff));
			return sb.toString();
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}

	private static void parse(String s, Map<String, String> p) throws IOException {
		if (s == null || s.isEmpty()) return;
		for (String kv : s.split("&")) {
			int i = kv.indexOf('=');
			if (i < 0) continue;
			p.put(URLDecoder.decode(kv.substring(0, i), "UTF-8"), URLDecoder.decode(kv.substring(i + 1), "UTF-8"));
		}
	}

	private static byte[] read(InputStream is) throws IOException {
		ByteArrayOutputStream bos = new ByteArrayOutputStream();
		byte[] buf = new byte[4096];
		for (int n; (n = is.read(buf)) > 0;) bos.write(buf, 0, n);
		return bos.toByteArray();
	}
}
