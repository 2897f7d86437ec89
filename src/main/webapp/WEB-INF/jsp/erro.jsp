<%@ page contentType="text/html; charset=UTF-8" pageEncoding="UTF-8" %>
<%@ taglib prefix="s" uri="/struts-tags" %>
<html>
<head><title>Portal Interno - Erro</title></head>
<body>
	<h1>Ocorreu um erro inesperado</h1>
	<p>O respons&aacute;vel pelo sistema foi avisado por e-mail.</p>
	<pre><s:property value="error"/></pre>
	<p><a href="index.java">Voltar ao in&iacute;cio</a></p>
</body>
</html>
