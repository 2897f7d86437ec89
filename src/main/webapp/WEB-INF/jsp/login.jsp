<%@ page contentType="text/html; charset=UTF-8" pageEncoding="UTF-8" %>
<%@ taglib prefix="s" uri="/struts-tags" %>
<html>
<head><title>Portal Interno</title></head>
<body>
	<h1>Portal Interno</h1>
	<s:actionerror/>
	<s:actionmessage/>
	<form action="doLogin.java" method="post">
		<p>Login: <input type="text" name="login" value="<s:property value="login"/>"/></p>
		<p>Senha: <input type="password" name="senha"/></p>
		<input type="hidden" name="action" value="<s:property value="#parameters.action"/>"/>
		<input type="submit" value="Entrar"/>
	</form>
</body>
</html>
