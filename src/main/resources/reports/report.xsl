<?xml version="1.0" encoding="UTF-8"?>
<!-- The report of one test: subject, test, interpretation, measures per block and their standard scores. -->
<xsl:stylesheet version="1.0" xmlns:xsl="http://www.w3.org/1999/XSL/Transform"
    xmlns:fo="http://www.w3.org/1999/XSL/Format">

  <xsl:template match="/tests">
    <fo:root font-family="Helvetica" font-size="10pt">
      <fo:layout-master-set>
        <fo:simple-page-master master-name="page" page-width="8.5in" page-height="11in" margin="0.6in">
          <fo:region-body/>
        </fo:simple-page-master>
      </fo:layout-master-set>
      <fo:page-sequence master-reference="page">
        <fo:flow flow-name="xsl-region-body">
          <xsl:apply-templates select="test"/>
        </fo:flow>
      </fo:page-sequence>
    </fo:root>
  </xsl:template>

  <xsl:template match="test">
    <fo:block font-size="18pt" font-weight="bold" space-after="8pt">T.O.V.A. Report</fo:block>
    <fo:table table-layout="fixed" width="100%" space-after="8pt">
      <fo:table-column column-width="25%"/><fo:table-column column-width="25%"/>
      <fo:table-column column-width="25%"/><fo:table-column column-width="25%"/>
      <fo:table-body>
        <xsl:call-template name="pair"><xsl:with-param name="a">Name</xsl:with-param><xsl:with-param name="av" select="subject/name"/>
          <xsl:with-param name="b">Subject ID</xsl:with-param><xsl:with-param name="bv" select="subject/id"/></xsl:call-template>
        <xsl:call-template name="pair"><xsl:with-param name="a">Birth date</xsl:with-param><xsl:with-param name="av" select="subject/birthdate"/>
          <xsl:with-param name="b">Gender</xsl:with-param><xsl:with-param name="bv" select="subject/gender"/></xsl:call-template>
        <xsl:call-template name="pair"><xsl:with-param name="a">Test</xsl:with-param><xsl:with-param name="av" select="concat(type, ', format ', format)"/>
          <xsl:with-param name="b">Age at test</xsl:with-param><xsl:with-param name="bv" select="subject/age"/></xsl:call-template>
        <xsl:call-template name="pair"><xsl:with-param name="a">Date</xsl:with-param><xsl:with-param name="av" select="concat(date, ' ', time)"/>
          <xsl:with-param name="b">Tester</xsl:with-param><xsl:with-param name="bv" select="tester"/></xsl:call-template>
        <xsl:call-template name="pair"><xsl:with-param name="a">ISI / on / off (ms)</xsl:with-param><xsl:with-param name="av" select="concat(isi, ' / ', ontime, ' / ', offtime)"/>
          <xsl:with-param name="b">Anticipatory (ms)</xsl:with-param><xsl:with-param name="bv" select="anticipatory"/></xsl:call-template>
        <xsl:call-template name="pair"><xsl:with-param name="a">Height</xsl:with-param><xsl:with-param name="av" select="height"/>
          <xsl:with-param name="b">Weight</xsl:with-param><xsl:with-param name="bv" select="weight"/></xsl:call-template>
        <xsl:for-each select="subject/field">
          <xsl:call-template name="pair"><xsl:with-param name="a" select="@name"/><xsl:with-param name="av" select="."/></xsl:call-template>
        </xsl:for-each>
      </fo:table-body>
    </fo:table>
    <xsl:if test="medication">
      <fo:block font-weight="bold">Medications</fo:block>
      <xsl:for-each select="medication">
        <fo:block><xsl:value-of select="concat(name, ': ', dose, ' mg, ', interval, ' hours before the test, challenge: ', challenge)"/></fo:block>
      </xsl:for-each>
    </xsl:if>
    <xsl:if test="string(comments)">
      <fo:block space-before="4pt"><fo:inline font-weight="bold">Comments: </fo:inline><xsl:value-of select="comments"/></fo:block>
    </xsl:if>

    <xsl:apply-templates select="interpretation"/>

    <fo:block font-size="13pt" font-weight="bold" space-before="10pt" space-after="4pt">Measures</fo:block>
    <fo:table table-layout="fixed" width="100%" border="0.5pt solid black">
      <xsl:call-template name="columns"><xsl:with-param name="n" select="11"/></xsl:call-template>
      <fo:table-header font-weight="bold">
        <fo:table-row>
          <xsl:for-each select="document('')/*/xsl:variable[@name='headings']/h">
            <fo:table-cell padding="2pt"><fo:block><xsl:value-of select="."/></fo:block></fo:table-cell>
          </xsl:for-each>
        </fo:table-row>
      </fo:table-header>
      <fo:table-body>
        <xsl:for-each select="block">
          <fo:table-row>
            <xsl:for-each select="@name|targets|correct|rt|variability|commissions|commissionpct|omissions|omissionpct|anticipatory|dprime">
              <fo:table-cell padding="2pt"><fo:block><xsl:value-of select="."/></fo:block></fo:table-cell>
            </xsl:for-each>
          </fo:table-row>
        </xsl:for-each>
      </fo:table-body>
    </fo:table>

    <fo:block font-size="13pt" font-weight="bold" space-before="10pt" space-after="4pt">Standard scores (mean 100, SD 15)</fo:block>
    <xsl:choose>
      <xsl:when test="block/standard">
        <fo:table table-layout="fixed" width="100%" border="0.5pt solid black">
          <xsl:call-template name="columns"><xsl:with-param name="n" select="6"/></xsl:call-template>
          <fo:table-header font-weight="bold">
            <fo:table-row>
              <xsl:for-each select="document('')/*/xsl:variable[@name='norms']/h">
                <fo:table-cell padding="2pt"><fo:block><xsl:value-of select="."/></fo:block></fo:table-cell>
              </xsl:for-each>
            </fo:table-row>
          </fo:table-header>
          <fo:table-body>
            <xsl:for-each select="block">
              <fo:table-row>
                <xsl:for-each select="@name|standard/*">
                  <fo:table-cell padding="2pt"><fo:block><xsl:value-of select="."/></fo:block></fo:table-cell>
                </xsl:for-each>
              </fo:table-row>
            </xsl:for-each>
          </fo:table-body>
        </fo:table>
      </xsl:when>
      <xsl:otherwise><fo:block>No norms exist for this test.</fo:block></xsl:otherwise>
    </xsl:choose>
  </xsl:template>

  <xsl:variable name="headings"><h>Block</h><h>Targets</h><h>Correct</h><h>RT (ms)</h><h>Var. (ms)</h><h>Comm.</h><h>Comm. %</h><h>Om.</h><h>Om. %</h><h>Antic.</h><h>D prime</h></xsl:variable>
  <xsl:variable name="norms"><h>Block</h><h>RT</h><h>Variability</h><h>Commissions</h><h>Omissions</h><h>D prime</h></xsl:variable>

  <xsl:template match="interpretation">
    <fo:block font-size="13pt" font-weight="bold" space-before="10pt">Test and Response Validity: <xsl:value-of select="validity"/></fo:block>
    <xsl:for-each select="validitynote"><fo:block space-before="3pt"><xsl:value-of select="."/></fo:block></xsl:for-each>
    <xsl:if test="normality">
      <fo:block font-size="13pt" font-weight="bold" space-before="10pt">Normality: <xsl:value-of select="normality"/></fo:block>
      <xsl:for-each select="normnote|patternnote"><fo:block space-before="3pt"><xsl:value-of select="."/></fo:block></xsl:for-each>
      <fo:block space-before="3pt">ADHD score: <xsl:value-of select="adhd"/></fo:block>
    </xsl:if>
    <xsl:if test="string(summary)">
      <fo:block font-size="13pt" font-weight="bold" space-before="10pt">Summary</fo:block>
      <fo:block><xsl:value-of select="summary"/></fo:block>
    </xsl:if>
  </xsl:template>

  <xsl:template name="pair">
    <xsl:param name="a"/><xsl:param name="av"/><xsl:param name="b"/><xsl:param name="bv"/>
    <fo:table-row>
      <fo:table-cell><fo:block font-weight="bold"><xsl:value-of select="$a"/></fo:block></fo:table-cell>
      <fo:table-cell><fo:block><xsl:value-of select="$av"/></fo:block></fo:table-cell>
      <fo:table-cell><fo:block font-weight="bold"><xsl:value-of select="$b"/></fo:block></fo:table-cell>
      <fo:table-cell><fo:block><xsl:value-of select="$bv"/></fo:block></fo:table-cell>
    </fo:table-row>
  </xsl:template>

  <xsl:template name="columns">
    <xsl:param name="n"/>
    <xsl:if test="$n > 0">
      <fo:table-column column-width="proportional-column-width(1)"/>
      <xsl:call-template name="columns"><xsl:with-param name="n" select="$n - 1"/></xsl:call-template>
    </xsl:if>
  </xsl:template>
</xsl:stylesheet>
