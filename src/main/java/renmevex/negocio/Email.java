package renmevex.negocio;

import java.net.MalformedURLException;
import java.util.Properties;

import javax.mail.Message;
import javax.mail.MessagingException;
import javax.mail.Session;
import javax.mail.Transport;
import javax.mail.internet.AddressException;
import javax.mail.internet.InternetAddress;
import javax.mail.internet.MimeMessage;

/**
 * Envio de e-mails.
 */
public class Email {

	/**
	 * Envia um e-mail em HTML pelo servidor SMTP dado. A porta é a da
	 * propriedade de sistema <code>mail.smtp.port</code>, ou a 25.
	 * 
	 * @param servidor servidor SMTP
	 * @param assunto
	 * @param para destinatário
	 * @param de remetente
	 * @param mensagem corpo do e-mail em HTML
	 */
	public static void sendMail(String servidor, String assunto, String para, String de, String mensagem)
			throws AddressException, MalformedURLException, MessagingException {
		// System properties act as defaults and are not copied in. mail.smtp.port and the rest are
		// read from them, while the host set here stays local to this message.
		Properties propriedades = new Properties(System.getProperties());
		propriedades.put("mail.smtp.host", servidor);
		MimeMessage email = new MimeMessage(Session.getInstance(propriedades));
		email.setFrom(new InternetAddress(de));
		// parse accepts a comma-separated list, so para may hold several recipients.
		email.setRecipients(Message.RecipientType.TO, InternetAddress.parse(para));
		email.setSubject(assunto, "UTF-8");
		email.setContent(mensagem, "text/html; charset=UTF-8");
		// Opens a new SMTP connection on every call.
		Transport.send(email);
	}

}
