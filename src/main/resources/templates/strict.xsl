<?xml version="1.0" encoding="UTF-8"?>
<!--
  Compiles a web policy, as the WebPolicyCompiler writes it, into ModSecurity 2 rules. Each check
  runs in phase 2, so that body parameters count, and a failed check denies with 403. Requests
  outside every Context are left alone. The named templates deny-path, deny-method and
  deny-parameters make this template strict; a template that imports this one may replace them.
-->
<xsl:stylesheet version="1.0" xmlns:xsl="http://www.w3.org/1999/XSL/Transform" xmlns:wpc="urn:ixbetec:wpc">

	<wpc:name>strict</wpc:name>
	<wpc:version>0.1</wpc:version>
	<wpc:author>ixbetec.org</wpc:author>
	<wpc:description>Only what the policy lists passes. A request for a path under a <b>Context</b> that
is no Resource's, with a method that no <b>Method</b> of the resource matches, or with a
parameter that the matched Method does not declare is denied.</wpc:description>

	<xsl:output method="text"/>

	<!-- The URL of the filter set that IncludeFilter elements select from. -->
	<xsl:param name="filters"/>
	<xsl:variable name="filterset" select="document($filters)/filters/rule"/>
	<xsl:variable name="quotes">'"</xsl:variable>

	<xsl:template match="/">
		<xsl:text># ModSecurity 2 rules compiled by the WebPolicyCompiler&#10;</xsl:text>
		<xsl:apply-templates select="WebPolicy/Context | WebPolicy/Resource"/>
	</xsl:template>

	<xsl:template match="Context">
		<xsl:text>&#10;# Context </xsl:text><xsl:value-of select="@base"/><xsl:text>&#10;</xsl:text>
		<xsl:call-template name="rule">
			<xsl:with-param name="target">REQUEST_FILENAME</xsl:with-param>
			<xsl:with-param name="op" select="concat('!@beginsWith ', @base)"/>
			<xsl:with-param name="skip" select="concat('WPC_END_', generate-id())"/>
		</xsl:call-template>
		<xsl:apply-templates select="Resource"/>
		<xsl:call-template name="deny-path"/>
		<xsl:text>SecMarker WPC_END_</xsl:text><xsl:value-of select="generate-id()"/><xsl:text>&#10;</xsl:text>
	</xsl:template>

	<!-- A request for this exact path; nested resources follow, each with its own path. -->
	<xsl:template match="Resource">
		<xsl:variable name="path"><xsl:call-template name="path"/></xsl:variable>
		<xsl:text>&#10;# Resource </xsl:text><xsl:value-of select="$path"/><xsl:text>&#10;</xsl:text>
		<xsl:call-template name="rule">
			<xsl:with-param name="target">REQUEST_FILENAME</xsl:with-param>
			<xsl:with-param name="op" select="concat('!@streq ', $path)"/>
			<xsl:with-param name="skip" select="concat('WPC_END_', generate-id())"/>
		</xsl:call-template>
		<xsl:apply-templates select="Method"/>
		<xsl:call-template name="deny-method">
			<xsl:with-param name="path" select="$path"/>
		</xsl:call-template>
		<xsl:text>SecMarker WPC_END_</xsl:text><xsl:value-of select="generate-id()"/><xsl:text>&#10;</xsl:text>
		<xsl:apply-templates select="Resource"/>
	</xsl:template>

	<!-- A matching method is checked here and then leaves its context, or its top resource. -->
	<xsl:template match="Method">
		<xsl:call-template name="rule">
			<xsl:with-param name="target">REQUEST_METHOD</xsl:with-param>
			<xsl:with-param name="op" select="concat('!@rx ^(?:', @value, ')$')"/>
			<xsl:with-param name="skip" select="concat('WPC_END_', generate-id())"/>
		</xsl:call-template>
		<xsl:apply-templates select="Parameter | Header | Cookie | IncludeFilter | ExcludeRules | Inline"/>
		<xsl:call-template name="deny-parameters"/>
		<xsl:call-template name="rule">
			<xsl:with-param name="k" select="2"/>
			<xsl:with-param name="skip" select="concat('WPC_END_', generate-id((ancestor::Context | ancestor::Resource[1])[1]))"/>
		</xsl:call-template>
		<xsl:text>SecMarker WPC_END_</xsl:text><xsl:value-of select="generate-id()"/><xsl:text>&#10;</xsl:text>
	</xsl:template>

	<!-- A value of the form ${NAME} stands for the regexp of the ParameterType NAME. -->
	<xsl:template match="Parameter">
		<xsl:variable name="type" select="/WebPolicy/ParameterType[concat('${', @name, '}') = current()/@value]"/>
		<xsl:call-template name="check">
			<xsl:with-param name="var">ARGS</xsl:with-param>
			<xsl:with-param name="what">Parameter</xsl:with-param>
			<xsl:with-param name="regexp" select="@value[not($type)] | $type/@regexp"/>
		</xsl:call-template>
		<xsl:apply-templates select="IncludeFilter | ExcludeRules"/>
	</xsl:template>

	<xsl:template match="Header">
		<xsl:call-template name="check">
			<xsl:with-param name="var">REQUEST_HEADERS</xsl:with-param>
			<xsl:with-param name="what">Header</xsl:with-param>
			<xsl:with-param name="regexp" select="@regexp"/>
		</xsl:call-template>
	</xsl:template>

	<xsl:template match="Cookie">
		<xsl:call-template name="check">
			<xsl:with-param name="var">REQUEST_COOKIES</xsl:with-param>
			<xsl:with-param name="what">Cookie</xsl:with-param>
			<xsl:with-param name="regexp" select="@regexp"/>
		</xsl:call-template>
	</xsl:template>

	<!-- Each rule of the filter set with one of the tags, over every parameter or over one. -->
	<xsl:template match="IncludeFilter">
		<xsl:variable name="n"><xsl:number level="any" count="*"/></xsl:variable>
		<xsl:variable name="target">ARGS<xsl:for-each select="parent::Parameter">:<xsl:value-of select="@name"/></xsl:for-each></xsl:variable>
		<xsl:variable name="tags" select="concat(',', translate(@tags, ' ', ''), ',')"/>
		<xsl:for-each select="$filterset[tags/tag[contains($tags, concat(',', ., ','))]]">
			<xsl:call-template name="rule">
				<xsl:with-param name="n" select="$n"/>
				<xsl:with-param name="k" select="position()"/>
				<xsl:with-param name="target" select="$target"/>
				<xsl:with-param name="op" select="concat('@rx ', regex)"/>
				<xsl:with-param name="msg" select="description"/>
			</xsl:call-template>
		</xsl:for-each>
	</xsl:template>

	<!-- Removes the rules in phase 1, so that they fire in no phase for this resource and method. -->
	<xsl:template match="ExcludeRules">
		<xsl:variable name="path"><xsl:for-each select="ancestor::Resource[1]"><xsl:call-template name="path"/></xsl:for-each></xsl:variable>
		<xsl:variable name="param" select="parent::Parameter/@name"/>
		<xsl:call-template name="rule">
			<xsl:with-param name="phase" select="1"/>
			<xsl:with-param name="target">REQUEST_FILENAME</xsl:with-param>
			<xsl:with-param name="op" select="concat('@streq ', $path)"/>
			<xsl:with-param name="actions">pass,nolog,chain</xsl:with-param>
		</xsl:call-template>
		<xsl:text>	SecRule REQUEST_METHOD "</xsl:text>
		<xsl:call-template name="esc"><xsl:with-param name="s" select="concat('@rx ^(?:', ancestor::Method[1]/@value, ')$')"/></xsl:call-template>
		<xsl:text>" "t:none</xsl:text>
		<xsl:for-each select="Rule">
			<xsl:choose>
				<xsl:when test="$param">,ctl:ruleRemoveTargetById=<xsl:value-of select="concat(normalize-space(), ';ARGS:', $param)"/></xsl:when>
				<xsl:otherwise>,ctl:ruleRemoveById=<xsl:value-of select="normalize-space()"/></xsl:otherwise>
			</xsl:choose>
		</xsl:for-each>
		<xsl:text>"&#10;</xsl:text>
	</xsl:template>

	<xsl:template match="Inline">
		<xsl:value-of select="."/><xsl:text>&#10;</xsl:text>
	</xsl:template>

	<!-- strict: a path under the Context that is no Resource's. -->
	<xsl:template name="deny-path">
		<xsl:call-template name="rule">
			<xsl:with-param name="k" select="1"/>
			<xsl:with-param name="msg">Path %{REQUEST_FILENAME} is not in the policy</xsl:with-param>
		</xsl:call-template>
	</xsl:template>

	<!-- strict: a method that no Method of the resource matches. -->
	<xsl:template name="deny-method">
		<xsl:param name="path"/>
		<xsl:call-template name="rule">
			<xsl:with-param name="k" select="1"/>
			<xsl:with-param name="msg" select="concat('Method %{REQUEST_METHOD} is not allowed for ', $path)"/>
		</xsl:call-template>
	</xsl:template>

	<!-- strict: a parameter that the Method does not declare. -->
	<xsl:template name="deny-parameters">
		<xsl:call-template name="rule">
			<xsl:with-param name="k" select="1"/>
			<xsl:with-param name="target">ARGS_NAMES<xsl:for-each select="Parameter">|!ARGS_NAMES:<xsl:value-of select="@name"/></xsl:for-each></xsl:with-param>
			<xsl:with-param name="op">@unconditionalMatch</xsl:with-param>
			<xsl:with-param name="msg">Parameter %{MATCHED_VAR} is not allowed</xsl:with-param>
		</xsl:call-template>
	</xsl:template>

	<!-- A required name that is absent, or a value that does not match the regexp whole. -->
	<xsl:template name="check">
		<xsl:param name="var"/>
		<xsl:param name="what"/>
		<xsl:param name="regexp"/>
		<xsl:if test="@required = 'true'">
			<xsl:call-template name="rule">
				<xsl:with-param name="target" select="concat('&amp;', $var, ':', @name)"/>
				<xsl:with-param name="op">@eq 0</xsl:with-param>
				<xsl:with-param name="msg" select="concat($what, ' ', @name, ' is missing')"/>
			</xsl:call-template>
		</xsl:if>
		<xsl:if test="string($regexp)">
			<xsl:call-template name="rule">
				<xsl:with-param name="k" select="1"/>
				<xsl:with-param name="target" select="concat($var, ':', @name)"/>
				<xsl:with-param name="op" select="concat('!@rx ^(?:', $regexp, ')$')"/>
				<xsl:with-param name="msg" select="concat($what, ' ', @name, ' does not match')"/>
			</xsl:call-template>
		</xsl:if>
	</xsl:template>

	<!--
	  One rule: SecRule with a target, else SecAction. Its id is unique: 1000000 + 1000 n + k, where
	  n numbers the element in the policy. It skips to a marker, takes the given actions, or denies.
	-->
	<xsl:template name="rule">
		<xsl:param name="n"><xsl:number level="any" count="*"/></xsl:param>
		<xsl:param name="k" select="0"/>
		<xsl:param name="phase" select="2"/>
		<xsl:param name="target"/>
		<xsl:param name="op"/>
		<xsl:param name="skip"/>
		<xsl:param name="actions"/>
		<xsl:param name="msg"/>
		<xsl:choose>
			<xsl:when test="string($target)">
				<xsl:value-of select="concat('SecRule ', $target, ' &quot;')"/>
				<xsl:call-template name="esc"><xsl:with-param name="s" select="$op"/></xsl:call-template>
				<xsl:text>" </xsl:text>
			</xsl:when>
			<xsl:otherwise>SecAction </xsl:otherwise>
		</xsl:choose>
		<xsl:value-of select="concat('&quot;id:', 1000000 + 1000 * $n + $k, ',phase:', $phase, ',t:none,')"/>
		<xsl:choose>
			<xsl:when test="string($skip)">pass,nolog,skipAfter:<xsl:value-of select="$skip"/></xsl:when>
			<xsl:when test="string($actions)"><xsl:value-of select="$actions"/></xsl:when>
			<xsl:otherwise>deny,status:403,msg:'<xsl:value-of select="translate($msg, $quotes, '')"/>'</xsl:otherwise>
		</xsl:choose>
		<xsl:text>"&#10;</xsl:text>
	</xsl:template>

	<!-- The context's base and the names of the resources down to this one, with single slashes. -->
	<xsl:template name="path">
		<xsl:call-template name="squeeze">
			<xsl:with-param name="s">
				<xsl:value-of select="ancestor::Context/@base"/>
				<xsl:for-each select="ancestor-or-self::Resource">/<xsl:value-of select="@name"/></xsl:for-each>
			</xsl:with-param>
		</xsl:call-template>
	</xsl:template>

	<xsl:template name="squeeze">
		<xsl:param name="s"/>
		<xsl:choose>
			<xsl:when test="contains($s, '//')">
				<xsl:call-template name="squeeze">
					<xsl:with-param name="s" select="concat(substring-before($s, '//'), '/', substring-after($s, '//'))"/>
				</xsl:call-template>
			</xsl:when>
			<xsl:otherwise><xsl:value-of select="$s"/></xsl:otherwise>
		</xsl:choose>
	</xsl:template>

	<!-- A double quote inside a quoted argument of the Apache configuration is written \". -->
	<xsl:template name="esc">
		<xsl:param name="s"/>
		<xsl:choose>
			<xsl:when test="contains($s, '&quot;')">
				<xsl:value-of select="concat(substring-before($s, '&quot;'), '\&quot;')"/>
				<xsl:call-template name="esc"><xsl:with-param name="s" select="substring-after($s, '&quot;')"/></xsl:call-template>
			</xsl:when>
			<xsl:otherwise><xsl:value-of select="$s"/></xsl:otherwise>
		</xsl:choose>
	</xsl:template>

</xsl:stylesheet>
