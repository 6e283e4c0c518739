<%@ page contentType="text/html; charset=UTF-8" isErrorPage="true" %>
<%@ taglib uri="http://www.quarilix.com/taglib" prefix="nd" %>
<html>
<head><title>Error</title></head>
<body>
<h1>The page could not be shown</h1>
<p><%= exception %></p>
<nd:foreachException>
  <p><%= theException %></p>
</nd:foreachException>
</body>
</html>
