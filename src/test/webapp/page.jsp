<%@ page session="false" %><%@ taglib uri="urn:linkbutton" prefix="lb" %>
<lb:linkbutton href="/a" rel="nofollow" target="_blank" title="T" onClick="f()">Go</lb:linkbutton>
<lb:linkbutton href="/b" unique="true"/>
<lb:linkbutton href="/c?x=1" unique="true"/>
<lb:linkbutton href="JavaScript:go('x')" unique="true"/>
<% for (int i = 0; i < 2; i++) { %><lb:linkbutton unique="true"/><% } %>
