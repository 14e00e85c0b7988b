/*
 * Renders XML as HTML in a WebView by running it through an XSLT stylesheet stored as a raw
 * resource. Both public displayHtml overloads wrap their input as a Source and pass it to the
 * private Source overload. That overload parses the stylesheet, transforms into an in-memory
 * buffer, decodes the buffer as UTF-8 and hands the text to the WebView. The WebView is only
 * created in onCreateView, so display calls made before the view exists fail on a null _view.
 * Checked parsing and transform exceptions are rethrown as UnexpectedException.
 */
package com.quamevel.envoy.utilities;

import android.app.Fragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.quamevel.utilities.DocumentUtilities;
import com.quamevel.utilities.UnexpectedException;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.UnsupportedEncodingException;

import javax.xml.transform.Result;
import javax.xml.transform.Source;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerException;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.sax.SAXSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.Document;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

public class EnvoyWebFragment extends Fragment{
	
	private WebView _view = null;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		_view = new WebView(getActivity());
		_view.setWebViewClient(new EnvoyWebViewClient(getActivity()));
		return _view;
	}

	private void displayHtml(String html)
	{
		// The base URL lets relative references in the generated HTML resolve against the app's
		// drawable resources.
		_view.loadDataWithBaseURL("file:///android_res/drawable/", html, "text/html", "utf-8", null);
	}
	
	public void displayHtml(byte[] xml, int xsltResource){
		try {
			displayHtml(DocumentUtilities.getSource(new InputSource(new ByteArrayInputStream(xml))), xsltResource);
		} catch (SAXException e) {
			throw new UnexpectedException(e);
		}
	}

	public void displayHtml(Document xml, int xsltResource){
		displayHtml(new DOMSource(xml), xsltResource);
	}
	
	private void displayHtml(Source xml, int xsltResource){
		try {	
			// The stylesheet is reopened and a new Transformer is built on every call, so nothing
			// is cached between displays.
			SAXSource xsl = DocumentUtilities.getSource(new InputSource(getResources().openRawResource(xsltResource)));

			Transformer t = TransformerFactory.newInstance().newTransformer(xsl);
			
			ByteArrayOutputStream os = new ByteArrayOutputStream();
			Result result = new StreamResult(os);
			
			t.transform(xml, result);
			// Decoding as UTF-8 matches the charset passed to loadDataWithBaseURL.
			String html = os.toString("utf-8");			
			displayHtml(html);
		} 
		catch (TransformerException e) {
			throw new UnexpectedException(e);
		}
		catch (UnsupportedEncodingException e) {
			throw new UnexpectedException(e);
		} 
		catch (SAXException e) {
			throw new UnexpectedException(e);
		}
	}
}
