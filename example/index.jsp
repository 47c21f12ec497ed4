<%@ taglib uri="urn:linkbutton" prefix="lb" %>
<html>
<body>
<lb:linkbutton href="https://example.org/" target="_blank" title="Opens a new window">Plain link</lb:linkbutton>
<lb:linkbutton href="index.jsp?page=2" unique="true">Unique link</lb:linkbutton>
<lb:linkbutton/>
<lb:linkbutton href="javascript:alert('Hello')">Script link</lb:linkbutton>
<lb:linkbutton href="index.jsp" width="200px" background="#006633" color="#FFFF00" font="italic bold" fontSize="14px">Own colours</lb:linkbutton>
</body>
</html>
