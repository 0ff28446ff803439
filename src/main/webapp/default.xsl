<?xml version="1.0" encoding="UTF-8"?>
<!-- The default results template: lists the elements of the document it is given. -->
<xsl:stylesheet version="1.0" xmlns:xsl="http://www.w3.org/1999/XSL/Transform">
  <xsl:template match="/">
    <html><body><ul>
      <xsl:for-each select="/*/*"><li><xsl:value-of select="."/></li></xsl:for-each>
    </ul></body></html>
  </xsl:template>
</xsl:stylesheet>
