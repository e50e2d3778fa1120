<?xml version="1.0" encoding="UTF-8"?>
<!-- The strict template without its three denials; every check of the policy stays. -->
<xsl:stylesheet version="1.0" xmlns:xsl="http://www.w3.org/1999/XSL/Transform" xmlns:wpc="urn:ixbetec:wpc">

	<xsl:import href="strict.xsl"/>

	<wpc:name>loose</wpc:name>
	<wpc:version>0.1</wpc:version>
	<wpc:author>ixbetec.org</wpc:author>
	<wpc:description>Checks what the policy lists and lets the rest pass: paths that are no
Resource's, methods that no <b>Method</b> matches and undeclared parameters are not denied.</wpc:description>

	<xsl:template name="deny-path"/>
	<xsl:template name="deny-method"/>
	<xsl:template name="deny-parameters"/>

</xsl:stylesheet>
