/*
 * Sends a help file as plain text in the form "&contentHelp=...&". The file named by src is read
 * from under the web application's root folder. A missing src or an unreadable file puts a message
 * in the body instead.
 */
package renmevex.controller.result;

import com.opensymphony.xwork2.ActionInvocation;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;

import javax.servlet.ServletOutputStream;
import javax.servlet.http.HttpServletResponse;

import org.apache.struts2.ServletActionContext;
import org.apache.struts2.dispatcher.StrutsResultSupport;

public class HelpResult extends StrutsResultSupport {
	private static final long serialVersionUID = 5569479105071873600L;

	private static String NOME_VARIAVEL_RETORNO = "contentHelp";

	private String src;

	@Override
	protected void doExecute(String path, ActionInvocation invocation) throws Exception {
		HttpServletResponse res = ServletActionContext.getResponse();
		res.setContentType("text/plain");
		StringBuffer resposta = new StringBuffer("&" + NOME_VARIAVEL_RETORNO + "=");

		if (src != null && !src.equals("")) {
			try {
				File arquivo = new File(ServletActionContext.getServletContext().getRealPath(File.separator) + src);
				BufferedReader reader = new BufferedReader(new FileReader(arquivo.getPath()));
				String linha;

				// readLine drops line endings and lines are joined with no separator, so a file
				// with lines "a" and "b" gives "&contentHelp=ab&".
				while ((linha = reader.readLine()) != null)
					resposta.append(linha);

				reader.close();
			}
			catch (IOException e) {
				resposta.append("Arquivo de ajuda não encontrado.");
			}
		}
		else
			resposta.append("Não foi possível encontrar o caminho do arquivo de ajuda.");

		resposta.append("&");
		// Hide "&nbsp;" so its ampersand is not taken as a variable separator
		resposta = new StringBuffer(resposta.toString().replaceAll("&nbsp;","espaceOfNBSP"));
		ServletOutputStream out = res.getOutputStream();
		// getBytes uses the platform default charset.
		out.write(resposta.toString().getBytes());
		out.close();
	}

	public String getSrc() {
		return src;
	}

	public void setSrc(String src) {
		this.src = src;
	}
}
