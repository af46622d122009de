/*
 * Parses an XML file from the app's assets into a DOM and walks it depth-first, handing each
 * element and each comment to a listener while logging element names and contents. parseXml opens
 * the asset, parses and normalizes it, then starts the recursive walk. IO and parse failures are
 * printed and swallowed, so the caller simply gets no callbacks.
 */
package com.dralevo.util;

import android.content.Context;

import androidx.annotation.NonNull;

import com.dralevo.log.NbbLog;

import java.io.IOException;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Comment;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;

public class NbbXmlParser {

    /**
     * Elements are reported before their children; comments are reported at any depth.
     */
    public interface OnParseElementListener {
        void onParseElement(Element node);
        void onParseComment(Comment node);
    }

    public static void parseXml(@NonNull Context context, @NonNull String filename, final @NonNull OnParseElementListener listener) {
        try {
            //obtain basic factory instance
            DocumentBuilderFactory dbFactory = DocumentBuilderFactory.newInstance();
            // try-with-resources closes the asset stream even when parsing throws.
            try (var inputStream = context.getAssets().open(filename)) {
                DocumentBuilder documentBuilder = dbFactory.newDocumentBuilder();

                //parse content
                Document document = documentBuilder.parse(inputStream);

                //normalize the tree
                document.getDocumentElement().normalize();

                // Print out values
                NbbLog.i("Root Element :" + document.getDocumentElement().getNodeName());
                NbbLog.i("------");

                // The document's children include the root element and top-level comments, so the
                // root itself is reported too.
                if (document.hasChildNodes())
                    printNodeListRecursively(document.getChildNodes(), listener);


            } catch (IOException e) {
                e.printStackTrace();
            }

        } catch (SAXException | ParserConfigurationException e1) {
            e1.printStackTrace();
        }
    }

    //recursive for child node
    public static void printNodeListRecursively(NodeList nodeList, final @NonNull OnParseElementListener listener) {
        // Pre-order walk: an element's callback, then its subtree, then the next sibling. For
        // <a><!--c--><b/></a> the calls are element a, comment c, element b.
        for (int count = 0; count < nodeList.getLength(); count++) {

            Node node = nodeList.item(count);
            String value = node.getNodeName();
            String repValue = node.getTextContent();

            //make sure it's element node.
            if (node.getNodeType() == Node.ELEMENT_NODE) {

                NbbLog.i("\nNode Name =" + value + " [OPEN]");
                NbbLog.i("Node Content =" + repValue);

                listener.onParseElement((Element) node);

                //get child nodes
                if (node.hasChildNodes())
                    printNodeListRecursively(node.getChildNodes(), listener);

                NbbLog.i("Node Name =" + value + " [CLOSE]");

            } else if (node.getNodeType() == Node.COMMENT_NODE) {
                // Comment nodes have no children, so there is no recursion here; text and other
                // node types are skipped.
                listener.onParseComment((Comment) node);
            }
        }
    }
}
