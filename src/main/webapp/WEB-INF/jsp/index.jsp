<%@ page contentType="text/html; charset=UTF-8" pageEncoding="UTF-8" %>
<%@ taglib prefix="s" uri="/struts-tags" %>
<html>
<head><title>Portal Interno</title></head>
<body>
	<h1>Portal Interno</h1>
	<p>Bem-vindo, <s:property value="#session.usuario.name"/>.</p>
	<p><a href="doLogoff.java">Sair</a></p>
</body>
</html>
