<%--
  Stand-in do "outro sistema registrado" que envia o usuário ao portal por
  receiveRedirect. Não faz parte do portal: é servido por "mvn jetty:run" em
  /externo só para experimentar essa entrada. Põe, no escopo de aplicação do portal
  (contexto "/") e sob o login do usuário, um Map com idRedirect e css, e manda
  o navegador para receiveRedirect.java.
--%>
<%@ page contentType="text/html; charset=UTF-8" pageEncoding="UTF-8"
	import="java.net.URLEncoder, java.util.HashMap, java.util.Map, java.util.UUID" %>
<%
	String login = request.getParameter("login");
	if (login != null && !login.equals("")) {
		Map<String, String> parametros = new HashMap<String, String>();
		String idRedirect = UUID.randomUUID().toString();
		parametros.put("idRedirect", idRedirect);
		parametros.put("css", request.getParameter("css"));
		application.getContext("/").setAttribute(login, parametros);
		response.sendRedirect("/receiveRedirect.java?login=" + URLEncoder.encode(login, "UTF-8") + "&idRedirect=" + idRedirect);
		return;
	}
%>
<html>
<head><title>Sistema externo (stand-in)</title></head>
<body>
	<h1>Sistema externo</h1>
	<form method="post">
		<p>Login no portal: <input type="text" name="login"/></p>
		<p>CSS: <input type="text" name="css" value="padrao.css"/></p>
		<input type="submit" value="Ir para o Portal Interno"/>
	</form>
</body>
</html>
