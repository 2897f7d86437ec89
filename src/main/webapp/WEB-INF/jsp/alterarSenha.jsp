<%@ page contentType="text/html; charset=UTF-8" pageEncoding="UTF-8" %>
<%@ taglib prefix="s" uri="/struts-tags" %>
<html>
<head><title>Portal Interno - Alterar senha</title></head>
<body>
	<h1>Alterar senha</h1>
	<s:actionerror/>
	<form action="alterarSenha.java" method="post">
		<p>Senha atual: <input type="password" name="senhaAtual"/></p>
		<p>Nova senha: <input type="password" name="novaSenha"/></p>
		<input type="submit" value="Alterar"/>
	</form>
</body>
</html>
