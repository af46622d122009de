/*
 * Extension schema for protobuf-style messages, where only ExtendableMessage instances carry
 * extensions and extension fields are resolved by field number through an ExtensionRegistry.
 */
package com.google.android.gms.internal.ads;

final class ExtensionSchemaImpl extends ExtensionSchema {
    @Override
    final ExtensionSet getMutableExtensions(Object message) {
        ExtendableMessage extendableMessage = (ExtendableMessage) message;
        throw null;
    }

    @Override
    final void makeImmutable(Object message) {
        ExtensionSet extensions = ((ExtendableMessage) message).extensions;
        throw null;
    }

    @Override
    final ExtensionSet getExtensions(Object message) {
        ExtensionSet extensions = ((ExtendableMessage) message).extensions;
        throw null;
    }

    @Override
    final Object parseExtension(Object containerMessage, FieldReader reader, Object extension, ExtensionRegistry extensionRegistry, ExtensionSet extensions, Object unknownFields, UnknownFieldSchema unknownFieldSchema) {
        throw null;
    }

    @Override
    final void parseItemFromReader(FieldReader reader, Object extension, ExtensionRegistry extensionRegistry, ExtensionSet extensions) {
        throw null;
    }

    @Override
    final void parseItemFromBytes(ProtoData data, Object extension, ExtensionRegistry extensionRegistry, ExtensionSet extensions) {
        throw null;
    }

    @Override
    final Object findExtensionByNumber(ExtensionRegistry extensionRegistry, ProtoMessage defaultInstance, int number) {
        // Lookup is keyed by the message's default instance together with the field number, and
        // the result is whatever the registry returns for that pair.
        return extensionRegistry.findExtension(defaultInstance, number);
    }

    /**
     * Any message that is not an ExtendableMessage reports false. A null message also reports
     * false, because instanceof is false for null.
     */
    @Override
    final boolean hasExtensions(ProtoMessage message) {
        return message instanceof ExtendableMessage;
    }
}
