<?xml version="1.0" encoding="UTF-8"?>
<!--
  Turns the scenario export into TTCN-3, one module per scenario:
  <OutputDirectory>/<scenario name>.ttcn. The test system stands for the environment: it sends
  the stimulus of a Start, expects the response of an End_Point and runs the timers; the other
  responsibilities are listed as comments; a par becomes an interleave statement.
-->
<xsl:stylesheet version="1.0" xmlns:xsl="http://www.w3.org/1999/XSL/Transform"
    xmlns:redirect="http://xml.apache.org/xalan/redirect"
    extension-element-prefixes="redirect">
  <xsl:output method="text"/>
  <xsl:param name="OutputDirectory" select="'.'"/>

  <xsl:variable name="unfit"> /\:*?"&lt;&gt;|</xsl:variable>
  <!-- what TTCN-3 identifiers cannot hold besides those -->
  <xsl:variable name="unfitInIdentifiers" select="concat($unfit, '-+().')"/>
  <xsl:variable name="directory">
    <xsl:value-of select="$OutputDirectory"/>
    <xsl:if test="substring($OutputDirectory, string-length($OutputDirectory)) != '/'">/</xsl:if>
  </xsl:variable>
  <xsl:variable name="timerTypes"> Timer_Set Timer_Reset Timeout </xsl:variable>

  <xsl:template match="/">
    <xsl:apply-templates select="//scenario"/>
  </xsl:template>

  <xsl:template match="scenario">
    <xsl:variable name="scenario" select="."/>
    <xsl:variable name="name" select="translate(@name, $unfitInIdentifiers, '_______________')"/>
    <redirect:write file="{$directory}{translate(@name, $unfit, '__________')}.ttcn">
      <xsl:value-of select="concat('module ', $name, ' {&#10;')"/>
      <xsl:text>  type port MsgPort message { inout charstring }&#10;</xsl:text>
      <xsl:text>  type component Tester {&#10;</xsl:text>
      <xsl:text>    port MsgPort p;&#10;</xsl:text>
      <xsl:for-each select=".//do[contains($timerTypes, concat(' ', @type, ' '))]">
        <xsl:variable name="timer" select="@name"/>
        <xsl:if test="not(preceding::do[count(ancestor::scenario[1] | $scenario) = 1][contains($timerTypes, concat(' ', @type, ' '))][@name = $timer])">
          <xsl:value-of select="concat('    timer ', translate(@name, $unfitInIdentifiers, '_______________'), ';&#10;')"/>
        </xsl:if>
      </xsl:for-each>
      <xsl:text>  }&#10;</xsl:text>
      <xsl:value-of select="concat('  testcase ', $name, '() runs on Tester {&#10;')"/>
      <xsl:apply-templates select="seq/*">
        <xsl:with-param name="indent" select="'    '"/>
      </xsl:apply-templates>
      <xsl:text>    setverdict(pass);&#10;</xsl:text>
      <xsl:text>  }&#10;</xsl:text>
      <xsl:text>  control {&#10;</xsl:text>
      <xsl:value-of select="concat('    execute(', $name, '());&#10;')"/>
      <xsl:text>  }&#10;</xsl:text>
      <xsl:text>}&#10;</xsl:text>
    </redirect:write>
  </xsl:template>

  <xsl:template match="do">
    <xsl:param name="indent"/>
    <xsl:variable name="timer" select="translate(@name, $unfitInIdentifiers, '_______________')"/>
    <xsl:value-of select="$indent"/>
    <xsl:choose>
      <xsl:when test="@type = 'Start'">p.send("<xsl:value-of select="@name"/>");</xsl:when>
      <xsl:when test="@type = 'End_Point'">p.receive("<xsl:value-of select="@name"/>");</xsl:when>
      <xsl:when test="@type = 'Timer_Set'"><xsl:value-of select="$timer"/>.start;</xsl:when>
      <xsl:when test="@type = 'Timer_Reset'"><xsl:value-of select="$timer"/>.stop;</xsl:when>
      <xsl:when test="@type = 'Timeout'"><xsl:value-of select="$timer"/>.timeout;</xsl:when>
      <xsl:otherwise>
        <xsl:value-of select="concat('// ', @name, ' (', @component-name, ':', @component-role, ')')"/>
      </xsl:otherwise>
    </xsl:choose>
    <xsl:text>&#10;</xsl:text>
  </xsl:template>

  <xsl:template match="condition">
    <xsl:param name="indent"/>
    <xsl:value-of select="concat($indent, '// condition ', @label, '&#10;')"/>
  </xsl:template>

  <xsl:template match="par">
    <xsl:param name="indent"/>
    <xsl:value-of select="concat($indent, 'interleave {&#10;')"/>
    <xsl:for-each select="seq">
      <xsl:value-of select="concat($indent, '  [] {&#10;')"/>
      <xsl:apply-templates select="*">
        <xsl:with-param name="indent" select="concat($indent, '    ')"/>
      </xsl:apply-templates>
      <xsl:value-of select="concat($indent, '  }&#10;')"/>
    </xsl:for-each>
    <xsl:value-of select="concat($indent, '}&#10;')"/>
  </xsl:template>

  <xsl:template match="*"/>
</xsl:stylesheet>
