<?xml version="1.0"?>
<!-- SPARQL query results (XML) as rows of variable elements -->
<xsl:stylesheet version="1.0" xmlns:xsl="http://www.w3.org/1999/XSL/Transform"
    xmlns:sr="http://www.w3.org/2005/sparql-results#" exclude-result-prefixes="sr">
  <xsl:output method="xml" indent="yes"/>
  <xsl:template match="/sr:sparql">
    <results>
      <xsl:for-each select="sr:results/sr:result">
        <row>
          <xsl:for-each select="sr:binding">
            <xsl:element name="{@name}"><xsl:value-of select="*"/></xsl:element>
          </xsl:for-each>
        </row>
      </xsl:for-each>
    </results>
  </xsl:template>
</xsl:stylesheet>
