<?xml version="1.0" encoding="UTF-8"?>
<!-- The tests' data and analysis as comma separated values, a row for each block; the columns in the order of the document. -->
<xsl:stylesheet version="1.0" xmlns:xsl="http://www.w3.org/1999/XSL/Transform">
  <xsl:output method="text"/>

  <xsl:template match="/tests">
    <xsl:text>Subject,Name,Birth date,Gender,Test,Date,Time,Format,Tester,ISI,On time,Off time,Anticipatory time,Block,Targets,Nontargets,Correct,RT,Variability,Commissions,Commission %,Omissions,Omission %,Anticipatory,Multiple,Post-commission RT,Omission blocks,D prime,Interrupts,Errors,Validity,Normality&#10;</xsl:text>
    <xsl:for-each select="test/block">
      <xsl:for-each select="../subject/id|../subject/name|../subject/birthdate|../subject/gender|../date|../time|../type|../format|../tester|../isi|../ontime|../offtime|../anticipatory|@name|*[not(self::standard)]|../interpretation/validity|../interpretation/normality">
        <xsl:text>"</xsl:text>
        <xsl:call-template name="quote"><xsl:with-param name="s" select="string(.)"/></xsl:call-template>
        <xsl:text>"</xsl:text>
        <xsl:if test="position() != last()">,</xsl:if>
      </xsl:for-each>
      <xsl:text>&#10;</xsl:text>
    </xsl:for-each>
  </xsl:template>

  <!-- doubles the quotes in a value -->
  <xsl:template name="quote">
    <xsl:param name="s"/>
    <xsl:choose>
      <xsl:when test="contains($s, '&quot;')">
        <xsl:value-of select="concat(substring-before($s, '&quot;'), '&quot;&quot;')"/>
        <xsl:call-template name="quote"><xsl:with-param name="s" select="substring-after($s, '&quot;')"/></xsl:call-template>
      </xsl:when>
      <xsl:otherwise><xsl:value-of select="$s"/></xsl:otherwise>
    </xsl:choose>
  </xsl:template>
</xsl:stylesheet>
