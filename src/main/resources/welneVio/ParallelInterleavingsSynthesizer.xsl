<?xml version="1.0" encoding="UTF-8"?>
<!--
  Copies the intermediate document and gives each par, after its seqs, an interleavings element
  with one interleaving per possible order of the messages of its seqs: each keeps the order of
  every seq and merges the seqs in every possible way.
  A path is the list of the seqs (by position, each followed by a space) that the messages of an
  interleaving are taken from, in order: "1 2 1 " takes the first message of seq 1, the first of
  seq 2, then the second of seq 1.
-->
<xsl:stylesheet version="1.0" xmlns:xsl="http://www.w3.org/1999/XSL/Transform">
  <xsl:output method="xml" indent="yes"/>

  <xsl:template match="@* | node()">
    <xsl:copy>
      <xsl:apply-templates select="@* | node()"/>
    </xsl:copy>
  </xsl:template>

  <xsl:template match="par">
    <xsl:copy>
      <xsl:apply-templates select="@* | node()"/>
      <interleavings>
        <xsl:call-template name="interleave">
          <xsl:with-param name="left" select="count(seq//message)"/>
        </xsl:call-template>
      </interleavings>
    </xsl:copy>
  </xsl:template>

  <!-- Extends the path with each seq that has messages left; the context node is the par. -->
  <xsl:template name="interleave">
    <xsl:param name="path" select="''"/>
    <xsl:param name="left"/>
    <xsl:choose>
      <xsl:when test="$left = 0">
        <interleaving>
          <xsl:call-template name="copy-path">
            <xsl:with-param name="path" select="$path"/>
          </xsl:call-template>
        </interleaving>
      </xsl:when>
      <xsl:otherwise>
        <xsl:for-each select="seq">
          <xsl:variable name="seq" select="position()"/>
          <xsl:variable name="taken">
            <xsl:call-template name="count">
              <xsl:with-param name="path" select="$path"/>
              <xsl:with-param name="seq" select="$seq"/>
            </xsl:call-template>
          </xsl:variable>
          <xsl:if test="$taken &lt; count(.//message)">
            <xsl:for-each select="..">
              <xsl:call-template name="interleave">
                <xsl:with-param name="path" select="concat($path, $seq, ' ')"/>
                <xsl:with-param name="left" select="$left - 1"/>
              </xsl:call-template>
            </xsl:for-each>
          </xsl:if>
        </xsl:for-each>
      </xsl:otherwise>
    </xsl:choose>
  </xsl:template>

  <!-- Copies the messages that the path names; done is the part of the path already copied. -->
  <xsl:template name="copy-path">
    <xsl:param name="path"/>
    <xsl:param name="done" select="''"/>
    <xsl:if test="$path != ''">
      <xsl:variable name="seq" select="substring-before($path, ' ')"/>
      <xsl:variable name="taken">
        <xsl:call-template name="count">
          <xsl:with-param name="path" select="$done"/>
          <xsl:with-param name="seq" select="$seq"/>
        </xsl:call-template>
      </xsl:variable>
      <xsl:copy-of select="(seq[position() = $seq]//message)[position() = $taken + 1]"/>
      <xsl:call-template name="copy-path">
        <xsl:with-param name="path" select="substring-after($path, ' ')"/>
        <xsl:with-param name="done" select="concat($done, $seq, ' ')"/>
      </xsl:call-template>
    </xsl:if>
  </xsl:template>

  <!-- How many times the path names the seq. -->
  <xsl:template name="count">
    <xsl:param name="path"/>
    <xsl:param name="seq"/>
    <xsl:choose>
      <xsl:when test="$path = ''">0</xsl:when>
      <xsl:otherwise>
        <xsl:variable name="rest">
          <xsl:call-template name="count">
            <xsl:with-param name="path" select="substring-after($path, ' ')"/>
            <xsl:with-param name="seq" select="$seq"/>
          </xsl:call-template>
        </xsl:variable>
        <xsl:value-of select="$rest + (substring-before($path, ' ') = $seq)"/>
      </xsl:otherwise>
    </xsl:choose>
  </xsl:template>
</xsl:stylesheet>
