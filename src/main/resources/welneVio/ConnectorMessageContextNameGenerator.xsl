<?xml version="1.0" encoding="UTF-8"?>
<!--
  Copies the intermediate document, naming each connector message after the responsibility
  that it hands control to: a simple connector (placed right after the do that it leads into)
  after the nearest do before it, a parallel one after the first do that follows it on its
  destination instance. A connector with no such do keeps its name. Names are cleaned as the
  transformer cleans message names.
-->
<xsl:stylesheet version="1.0" xmlns:xsl="http://www.w3.org/1999/XSL/Transform">
  <xsl:output method="xml" indent="yes"/>

  <xsl:template match="@* | node()">
    <xsl:copy>
      <xsl:apply-templates select="@* | node()"/>
    </xsl:copy>
  </xsl:template>

  <xsl:template match="message[@is-connector = 'true']/@name">
    <xsl:variable name="scenario" select="ancestor::scenario[1]"/>
    <xsl:variable name="destination" select="$scenario/instances/instance[@id = current()/../@destination-id]"/>
    <xsl:variable name="do" select="../preceding::do[count(ancestor::scenario[1] | $scenario) = 1][1][current()/../@connector-type = 'simple']
        | ../following::do[count(ancestor::scenario[1] | $scenario) = 1][@component-name = $destination/@component and @component-role = $destination/@role][1][current()/../@connector-type = 'parallel']"/>
    <xsl:attribute name="name">
      <xsl:choose>
        <xsl:when test="$do">
          <xsl:value-of select="translate($do/@name, ' :-+()', '______')"/>
        </xsl:when>
        <xsl:otherwise>
          <xsl:value-of select="."/>
        </xsl:otherwise>
      </xsl:choose>
    </xsl:attribute>
  </xsl:template>
</xsl:stylesheet>
