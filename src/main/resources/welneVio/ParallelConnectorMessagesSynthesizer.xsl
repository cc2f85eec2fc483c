<?xml version="1.0" encoding="UTF-8"?>
<!--
  Describes, for each parallel block of each scenario of the intermediate document, the
  instances around it, read off its do elements: the last instance of each seq of the par just
  before it, if it follows another par (otherwise the transformer's simple connectors lead into
  its seqs), the first and the last instance of each of its seqs, and the instance active just
  after it, unless another par follows it (whose own description leads into it).
  ParallelConnectorMessagesSynthesizer reads this back to insert the PM_CONNECTOR messages.
-->
<xsl:stylesheet version="1.0" xmlns:xsl="http://www.w3.org/1999/XSL/Transform">
  <xsl:output method="xml" indent="yes"/>

  <xsl:template match="/">
    <scenariosDesc>
      <xsl:for-each select="//scenario">
        <xsl:variable name="scenario" select="."/>
        <scenarioDesc name="{@name}">
          <xsl:for-each select=".//paraMessageConnectors">
            <xsl:variable name="par" select="preceding-sibling::*[1][self::par]"/>
            <block id="{@para-block-id}">
              <previousBlockInstances>
                <xsl:apply-templates select="$par/preceding-sibling::*[1][self::paraMessageConnectors]/preceding-sibling::*[1]/seq/descendant::do[last()]"/>
              </previousBlockInstances>
              <firstOwnInstances>
                <xsl:apply-templates select="$par/seq/descendant::do[1]"/>
              </firstOwnInstances>
              <lastOwnInstances>
                <xsl:apply-templates select="$par/seq/descendant::do[last()]"/>
              </lastOwnInstances>
              <nextBlockInstances>
                <xsl:apply-templates select="following::do[count(ancestor::scenario[1] | $scenario) = 1][1][not(current()/following-sibling::*[1][self::par])]"/>
              </nextBlockInstances>
            </block>
          </xsl:for-each>
        </scenarioDesc>
      </xsl:for-each>
    </scenariosDesc>
  </xsl:template>

  <xsl:template match="do">
    <instance component-name="{@component-name}" component-role="{@component-role}"/>
  </xsl:template>
</xsl:stylesheet>
