<%@ page contentType="text/html; charset=UTF-8" %>
<%@ taglib uri="urn:com.cj.twitter" prefix="tw" %>
<%@ taglib uri="http://java.sun.com/jsp/jstl/core" prefix="c" %>
<%-- The tags read their credentials from these page-scope attributes, here taken from the request. --%>
<%
	for (String name : new String[] { "AccessToken", "AccessTokenSecret", "ConsumerKey", "ConsumerSecret" }) {
		pageContext.setAttribute(name, request.getParameter(name));
	}
%>
<html>
<body>
<c:if test="${not empty param.delete}">
	<tw:deleteMessage msgId="${param.delete}"/>
	<p>Deleted message <c:out value="${param.delete}"/></p>
</c:if>
<c:if test="${not empty param.follow}">
	<p>Followed <c:out value="${param.follow}"/>: <tw:addFriend who="${param.follow}"/></p>
</c:if>
<h2>Direct messages</h2>
<p><tw:messages/></p>
<h2>Mentions</h2>
<tw:mentions id="mentions"/>
<ul>
<c:forEach items="${mentions}" var="s">
	<li><c:out value="${s.id}: ${s.text}"/> (created ${s.createdAt}, truncated ${s.truncated},
		favorited ${s.favorited}, source <c:out value="${s.source}"/>, in reply to status
		<c:out value="${s.inReplyToStatusId}, user ${s.inReplyToUserId} ${s.inReplyToScreenName}"/>)
		by <c:out value="${s.user.id} @${s.user.screenName} ${s.user.name}: ${s.user.description},
		url ${s.user.url}, image ${s.user.profileImageUrl}"/></li>
</c:forEach>
</ul>
</body>
</html>
