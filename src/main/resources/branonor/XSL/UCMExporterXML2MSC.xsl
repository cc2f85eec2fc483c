<?xml version="1.0" encoding="UTF-8"?>
<!--
  Turns the intermediate document into ITU-T Z.120 textual MSC, one file per scenario:
  <OutputDirectory>/<scenario name>.msc. A par becomes a par inline expression with one operand
  per seq or, where interleavings were generated for it, an alt expression with one operand per
  interleaving.
-->
<xsl:stylesheet version="1.0" xmlns:xsl="http://www.w3.org/1999/XSL/Transform"
    xmlns:redirect="http://xml.apache.org/xalan/redirect"
    extension-element-prefixes="redirect">
  <xsl:output method="text"/>
  <xsl:param name="OutputDirectory" select="'.'"/>

  <xsl:variable name="unfit"> /\:*?"&lt;&gt;|</xsl:variable>
  <xsl:variable name="directory">
    <xsl:value-of select="$OutputDirectory"/>
    <xsl:if test="substring($OutputDirectory, string-length($OutputDirectory)) != '/'">/</xsl:if>
  </xsl:variable>

  <xsl:template match="/">
    <xsl:apply-templates select="//scenario"/>
  </xsl:template>

  <xsl:template match="scenario">
    <xsl:variable name="name" select="translate(@name, $unfit, '__________')"/>
    <redirect:write file="{$directory}{$name}.msc">
      <xsl:text>msc </xsl:text><xsl:value-of select="$name"/><xsl:text>;&#10;</xsl:text>
      <xsl:for-each select="instances/instance">
        <xsl:text>inst </xsl:text><xsl:value-of select="@name"/><xsl:text>;&#10;</xsl:text>
      </xsl:for-each>
      <xsl:apply-templates select="seq"/>
      <xsl:text>endmsc;&#10;</xsl:text>
    </redirect:write>
  </xsl:template>

  <xsl:template match="seq | paraMessageConnectors | interleaving">
    <xsl:apply-templates select="message | condition | par"/>
  </xsl:template>

  <xsl:template match="par">
    <xsl:variable name="operator">
      <xsl:choose>
        <xsl:when test="interleavings">alt</xsl:when>
        <xsl:otherwise>par</xsl:otherwise>
      </xsl:choose>
    </xsl:variable>
    <xsl:value-of select="$operator"/><xsl:text> begin;&#10;</xsl:text>
    <xsl:for-each select="interleavings/interleaving | self::*[not(interleavings)]/seq">
      <xsl:if test="position() > 1">
        <xsl:value-of select="$operator"/><xsl:text>;&#10;</xsl:text>
      </xsl:if>
      <xsl:apply-templates select="."/>
    </xsl:for-each>
    <xsl:value-of select="$operator"/><xsl:text> end;&#10;</xsl:text>
    <xsl:apply-templates select="following-sibling::*[1][self::paraMessageConnectors]"/>
  </xsl:template>

  <xsl:template match="message">
    <xsl:variable name="instances" select="ancestor::scenario[1]/instances/instance"/>
    <xsl:variable name="source" select="$instances[@id = current()/@source-id]/@name"/>
    <xsl:variable name="destination" select="$instances[@id = current()/@destination-id]/@name"/>
    <xsl:value-of select="$source"/>
    <xsl:choose>
      <xsl:when test="@is-timer = 'true'">
        <xsl:value-of select="concat(': ', @timer-property, ' ', @name, ';&#10;')"/>
      </xsl:when>
      <xsl:when test="@is-task = 'true'">
        <xsl:value-of select="concat(': action ', &quot;'&quot;, @name, &quot;'&quot;, ';&#10;')"/>
      </xsl:when>
      <xsl:otherwise>
        <xsl:value-of select="concat(': out ', @name, ' to ', $destination, ';&#10;')"/>
        <xsl:value-of select="concat($destination, ': in ', @name, ' from ', $source, ';&#10;')"/>
      </xsl:otherwise>
    </xsl:choose>
  </xsl:template>

  <xsl:template match="condition">
    <xsl:variable name="instance" select="ancestor::scenario[1]/instances/instance[@id = current()/@instance]/@name"/>
    <xsl:choose>
      <xsl:when test="$instance">
        <xsl:value-of select="concat($instance, ': condition ', @label, ';&#10;')"/>
      </xsl:when>
      <xsl:otherwise>
        <xsl:value-of select="concat('condition ', @label, ' shared all;&#10;')"/>
      </xsl:otherwise>
    </xsl:choose>
  </xsl:template>
</xsl:stylesheet>
