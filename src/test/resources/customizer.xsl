<?xml version="1.0" encoding="UTF-8"?>
<!-- A user's customizer: prefixes the name of every connector message with "sync_". -->
<xsl:stylesheet version="1.0" xmlns:xsl="http://www.w3.org/1999/XSL/Transform">
  <xsl:template match="@* | node()">
    <xsl:copy><xsl:apply-templates select="@* | node()"/></xsl:copy>
  </xsl:template>
  <xsl:template match="message[@is-connector = 'true']/@name">
    <xsl:attribute name="name">sync_<xsl:value-of select="."/></xsl:attribute>
  </xsl:template>
</xsl:stylesheet>
