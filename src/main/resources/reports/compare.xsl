<?xml version="1.0" encoding="UTF-8"?>
<!-- The comparison of several tests: a row for each test with its whole-test measures. -->
<xsl:stylesheet version="1.0" xmlns:xsl="http://www.w3.org/1999/XSL/Transform"
    xmlns:fo="http://www.w3.org/1999/XSL/Format">

  <xsl:template match="/tests">
    <fo:root font-family="Helvetica" font-size="10pt">
      <fo:layout-master-set>
        <fo:simple-page-master master-name="page" page-width="11in" page-height="8.5in" margin="0.6in">
          <fo:region-body/>
        </fo:simple-page-master>
      </fo:layout-master-set>
      <fo:page-sequence master-reference="page">
        <fo:flow flow-name="xsl-region-body">
          <fo:block font-size="18pt" font-weight="bold">T.O.V.A. Comparison Report</fo:block>
          <fo:block space-after="8pt">
            <xsl:value-of select="concat(test[1]/subject/name, ', subject ', test[1]/subject/id, ', born ', test[1]/subject/birthdate)"/>
          </fo:block>
          <fo:table table-layout="fixed" width="100%" border="0.5pt solid black">
            <xsl:for-each select="document('')/*/xsl:variable[@name='headings']/h">
              <fo:table-column column-width="proportional-column-width(1)"/>
            </xsl:for-each>
            <fo:table-header font-weight="bold">
              <fo:table-row>
                <xsl:for-each select="document('')/*/xsl:variable[@name='headings']/h">
                  <fo:table-cell padding="2pt"><fo:block><xsl:value-of select="."/></fo:block></fo:table-cell>
                </xsl:for-each>
              </fo:table-row>
            </fo:table-header>
            <fo:table-body>
              <xsl:for-each select="test">
                <xsl:variable name="t" select="block[@name='T']"/>
                <fo:table-row>
                  <xsl:for-each select="date|type|format|$t/rt|$t/variability|$t/commissionpct|$t/omissionpct|$t/dprime|interpretation/validity|interpretation/normality">
                    <fo:table-cell padding="2pt"><fo:block><xsl:value-of select="."/></fo:block></fo:table-cell>
                  </xsl:for-each>
                  <xsl:if test="not(interpretation/normality)">
                    <fo:table-cell padding="2pt"><fo:block>No norms</fo:block></fo:table-cell>
                  </xsl:if>
                </fo:table-row>
              </xsl:for-each>
            </fo:table-body>
          </fo:table>
        </fo:flow>
      </fo:page-sequence>
    </fo:root>
  </xsl:template>

  <xsl:variable name="headings"><h>Test</h><h>Date</h><h>Format</h><h>RT (ms)</h><h>Variability</h><h>Comm. %</h><h>Om. %</h><h>D prime</h><h>Validity</h><h>Normality</h></xsl:variable>
</xsl:stylesheet>
