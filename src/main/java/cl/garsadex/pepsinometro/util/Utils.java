package cl.garsadex.pepsinometro.util;

import java.text.Normalizer;

public class Utils {

	/**
	 * Joins the parts with the separator between them, e.g. {"a", "b"} and "|" give "a|b".
	 */
	public static String implode(String[] partes, String separador) {
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < partes.length; i++) {
			if (i > 0) {
				sb.append(separador);
			}
			sb.append(partes[i]);
		}
		return sb.toString();
	}

	/**
	 * StringBody(String) sends US-ASCII, where an accented letter becomes '?'. Accents are taken
	 * off instead, so "José Muñoz" is sent as "Jose Munoz".
	 */
	public static String correcionCaracteres(String texto) {
		return Normalizer.normalize(texto, Normalizer.Form.NFD).replaceAll("\\p{InCombiningDiacriticalMarks}+", "");
	}
}
