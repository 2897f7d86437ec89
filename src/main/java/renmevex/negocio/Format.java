package renmevex.negocio;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * Formatação de valores para exibição.
 */
public class Format {

	/**
	 * Formata uma data no padrão dado (por exemplo "dd/MM/yyyy").
	 * 
	 * @param data
	 * @param padrao
	 * @return a data formatada, ou null para uma data nula
	 */
	public static String formatDate(Date data, String padrao) {
		// Creates a new SimpleDateFormat on each call because that class is not thread-safe. The
		// default locale and time zone apply.
		return data == null ? null : new SimpleDateFormat(padrao).format(data);
	}

}
