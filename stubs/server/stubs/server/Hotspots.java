/*
 * Stands in for the hotspot database behind the hotspot lookup and offline-data servers: the
 * hotspots of one data file (src/main/assets/decrypted.xml, the bundled offline data), searched by
 * area, district and keyword, written in the format MyXMLHandler reads, and the whole file
 * AES-encrypted as OfflineModeView decrypts it. Test code only.
 */
package stubs.server;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Element;
import org.w3c.dom.Node;

class Hotspots {
	/** The key OfflineModeView decrypts with (Cipher "AES", the JDK's AES/ECB/PKCS5Padding). */
	private static final byte[] KEY = "01234567890abcde".getBytes(StandardCharsets.US_ASCII);

	private final byte[] file;
	/** One map per hotspot, field name to text, in file order. */
	private final List<Map<String, String>> rows = new ArrayList<Map<String, String>>();

	Hotspots(File f) throws Exception {
		file = Files.readAllBytes(f.toPath());
		Element root = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(f).getDocumentElement();
		for (Node n = root.getFirstChild(); n != null; n = n.getNextSibling()) {
			if (n.getNodeType() != Node.ELEMENT_NODE)
				continue;
			Map<String, String> row = new LinkedHashMap<String, String>();
			for (Node c = n.getFirstChild(); c != null; c = c.getNextSibling())
				if (c.getNodeType() == Node.ELEMENT_NODE)
					row.put(c.getNodeName(), c.getTextContent().trim());
			rows.add(row);
		}
	}

	/** Hotspots inside the box lat1,long1 - lat2,long2 (if given), nearest to map_x,map_y first. */
	String byArea(Map<String, String> q) {
		double[] box = { num(q, "lat1"), num(q, "long1"), num(q, "lat2"), num(q, "long2") };
		List<Map<String, String>> found = new ArrayList<Map<String, String>>();
		for (Map<String, String> r : rows) {
			double lat = Double.parseDouble(r.get("map_x")), lng = Double.parseDouble(r.get("map_y"));
			if (Double.isNaN(box[0] + box[1] + box[2] + box[3])
					|| (lat >= Math.min(box[0], box[2]) && lat <= Math.max(box[0], box[2])
					&& lng >= Math.min(box[1], box[3]) && lng <= Math.max(box[1], box[3])))
				found.add(r);
		}
		final double x = num(q, "map_x"), y = num(q, "map_y");
		if (!Double.isNaN(x + y))
			found.sort(Comparator.comparingDouble(r -> metres(x, y,
					Double.parseDouble(r.get("map_x")), Double.parseDouble(r.get("map_y")))));
		return xml(found, q);
	}

	String byDistrict(String district, Map<String, String> q) {
		List<Map<String, String>> found = new ArrayList<Map<String, String>>();
		for (Map<String, String> r : rows)
			if (r.get("district_code").equals(district))
				found.add(r);
		return xml(found, q);
	}

	/** Hotspots whose names or addresses (English or Chinese) hold any of the words, ignoring case. */
	String byKeyword(String any, Map<String, String> q) {
		List<Map<String, String>> found = new ArrayList<Map<String, String>>();
		for (Map<String, String> r : rows) {
			String text = (r.get("eng_location") + " " + r.get("eng_address") + " " + r.get("chi_location")
					+ " " + r.get("chi_address")).toLowerCase(Locale.ROOT);
			for (String word : any.toLowerCase(Locale.ROOT).trim().split("\\s+"))
				if (word.length() > 0 && text.contains(word)) {
					found.add(r);
					break;
				}
		}
		return xml(found, q);
	}

	byte[] encrypted() throws Exception {
		Cipher cipher = Cipher.getInstance("AES");
		cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(KEY, "AES"));
		return cipher.doFinal(file);
	}

	/** The reply: a root element holding one element per hotspot, at most max_num (default 200). */
	private static String xml(List<Map<String, String>> found, Map<String, String> q) {
		double max = num(q, "max_num");
		int n = Double.isNaN(max) ? 200 : (int) max;
		StringBuilder sb = new StringBuilder("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<root>\n");
		for (Map<String, String> r : found.subList(0, Math.min(n, found.size()))) {
			sb.append("<hotspot>\n");
			for (Map.Entry<String, String> e : r.entrySet())
				sb.append('<').append(e.getKey()).append('>').append(StubServer.escape(e.getValue()))
						.append("</").append(e.getKey()).append(">\n");
			sb.append("</hotspot>\n");
		}
		return sb.append("</root>\n").toString();
	}

	static double num(Map<String, String> q, String name) {
		try {
			return Double.parseDouble(q.get(name));
		} catch (Exception e) {
			return Double.NaN;
		}
	}

	static double metres(double lat1, double lng1, double lat2, double lng2) {
		double dLat = Math.toRadians(lat2 - lat1), dLng = Math.toRadians(lng2 - lng1);
		double a = Math.pow(Math.sin(dLat / 2), 2)
				+ Math.cos(Math.toRadians(lat1)) * Math.cos(Math.toRadians(lat2)) * Math.pow(Math.sin(dLng / 2), 2);
		return 6371000 * 2 * Math.atan2(Math.sqrt(a), Math.sqrt(1 - a));
	}
}
