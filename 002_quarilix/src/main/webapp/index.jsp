<%@ page contentType="text/html; charset=UTF-8" errorPage="error.jsp" %>
<%@ taglib uri="http://www.quarilix.com/taglib" prefix="nd" %>
<%-- Connects to the file repository named in web.xml, loads the instance named there, shows it
     and lets its name be edited and saved. --%>
<nd:initRepository type="file"
    baseLocation="<%= application.getRealPath(application.getInitParameter(\"com.quarilix.taglib.baseLocation\")) %>"/>
<nd:initPage/>
<nd:setRoot instanceRoot="<%= application.getInitParameter(\"com.quarilix.taglib.instance\") %>"/>
<nd:actionsBlock>
  <nd:onSetElementValue/>
  <nd:onSubmit/>
</nd:actionsBlock>
<html>
<head><title>Instance</title></head>
<body>
<h1><nd:contentSection section="display"/></h1>
<nd:form>
  <table>
    <tr>
      <td>Name</td>
      <td><nd:formElement path="name">
        <input type="text" name="<nd:name/>" value="<nd:value/>"/>
      </nd:formElement></td>
    </tr>
    <nd:foreachInstance path="orders" indexVariable="i">
    <tr>
      <td>Order <%= i %></td>
      <td><nd:displayValue/></td>
    </tr>
    </nd:foreachInstance>
  </table>
  <input type="button" value="Save" onclick="<nd:submitForm event="Submit"/>"/>
</nd:form>
</body>
</html>
