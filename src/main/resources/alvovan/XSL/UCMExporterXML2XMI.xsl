<?xml version="1.0" encoding="UTF-8"?>
<!--
  Turns the intermediate document into XMI 1.1 holding a UML 1.3 model: a class per component
  and, per scenario, a collaboration with a classifier role per instance, one association role
  and an interaction that holds the scenario's messages in document order. The diagram step
  (XMIDiagramModelGenerator) relies on that order: the roles of a collaboration, then its
  association role, then its interaction.
-->
<xsl:stylesheet version="1.0" xmlns:xsl="http://www.w3.org/1999/XSL/Transform"
    xmlns:UML="href://org.omg/UML/1.3">
  <xsl:output method="xml" indent="yes"/>

  <xsl:template match="/scenarios">
    <XMI xmi.version="1.1">
      <XMI.header>
        <XMI.documentation>
          <XMI.exporter>UCMExporter</XMI.exporter>
        </XMI.documentation>
        <XMI.metamodel xmi.name="UML" xmi.version="1.3"/>
      </XMI.header>
      <XMI.content>
        <UML:Model xmi.id="Model" name="{@design-name}">
          <UML:Namespace.ownedElement>
            <xsl:for-each select="components/component">
              <UML:Class xmi.id="{@id}" name="{@name}"/>
            </xsl:for-each>
            <xsl:apply-templates select="group/scenario"/>
          </UML:Namespace.ownedElement>
        </UML:Model>
      </XMI.content>
    </XMI>
  </xsl:template>

  <xsl:template match="scenario">
    <xsl:variable name="n" select="position()"/>
    <UML:Collaboration xmi.id="Collaboration.{$n}" name="{@name}">
      <UML:Namespace.ownedElement>
        <xsl:for-each select="instances/instance">
          <UML:ClassifierRole xmi.id="{@id}" name="{@name}"
              base="{/scenarios/components/component[@name = current()/@component]/@id}"/>
        </xsl:for-each>
        <UML:AssociationRole xmi.id="AssociationRole.{$n}" name=""/>
      </UML:Namespace.ownedElement>
      <UML:Collaboration.interaction>
        <UML:Interaction xmi.id="Interaction.{$n}" name="{@name}">
          <UML:Interaction.message>
            <xsl:for-each select=".//message[not(ancestor::interleavings)]">
              <UML:Message xmi.id="Message.{$n}.{@id}" name="{@name}"
                  sender="{@source-id}" receiver="{@destination-id}"/>
            </xsl:for-each>
          </UML:Interaction.message>
        </UML:Interaction>
      </UML:Collaboration.interaction>
    </UML:Collaboration>
  </xsl:template>
</xsl:stylesheet>
