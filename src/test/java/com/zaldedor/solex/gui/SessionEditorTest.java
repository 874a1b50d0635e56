/*
 * Drives the SWT session editor without a running workbench. setUp writes a small session to a
 * temporary file and opens a SessionEditor on it through dynamic proxies that implement the site
 * and input interfaces. Tests call the editor directly or run its actions. While an action runs, a
 * timer started by watch finds any new visible shell and applies the next step list queued by
 * answer, recording the first step that fails in failure. run then requires that no step failed,
 * that every queued answer was used and that the editor is dirty.
 */
package com.zaldedor.solex.gui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.zaldedor.solex.core.ComparisonAssertion;
import com.zaldedor.solex.core.HTTPHeader;
import com.zaldedor.solex.core.HTTPMessageSimpleBody;
import com.zaldedor.solex.core.HTTPRequest;
import com.zaldedor.solex.core.HTTPResponse;
import com.zaldedor.solex.core.HTTPSession;
import com.zaldedor.solex.core.Rule;
import com.zaldedor.solex.core.URL;
import com.zaldedor.solex.core.URLParameter;
import com.zaldedor.solex.core.parser.SessionWriter;
import com.zaldedor.solex.core.rules.PropertyExtractionRule;
import com.zaldedor.solex.core.rules.PropertyReplacementRule;
import com.zaldedor.solex.core.rules.RegexpExtractionRule;
import com.zaldedor.solex.gui.actions.OpenAction;
import com.zaldedor.solex.gui.actions.PlayAction;
import com.zaldedor.solex.gui.actions.PlayoneAction;
import com.zaldedor.solex.gui.actions.PropertyExtractionRuleAddAction;
import com.zaldedor.solex.gui.actions.PropertyReplacementRuleAddAction;
import com.zaldedor.solex.gui.actions.RecordAction;
import com.zaldedor.solex.gui.actions.StopAction;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.util.Iterator;
import java.util.Vector;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.jface.viewers.TreeViewer;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.List;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;
import org.eclipse.swt.widgets.TreeItem;
import org.eclipse.ui.IEditorInput;
import org.eclipse.ui.IEditorSite;
import org.eclipse.ui.IObjectActionDelegate;
import org.eclipse.ui.IPropertyListener;
import org.eclipse.ui.IURIEditorInput;
import org.eclipse.ui.IWorkbenchPage;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/**
 * Drives the session editor and its actions as Eclipse does, answering their dialogs.
 */
public class SessionEditorTest {

	/**
	 * Created once and kept for all tests, while each test gets a new shell.
	 */
	static Display display;
	Shell shell;
	File file;
	SessionEditor editor;
	TreeViewer viewer;
	BodyContentView view;
	/**
	 * Holds one String[] of steps per expected dialog, used in queue order by the timer.
	 */
	Vector answers=new Vector();
	/**
	 * Holds the first step that found no matching control, or "unexpected dialog"; null while all
	 * goes well.
	 */
	String failure;
	/**
	 * Keeps the timer rescheduling; clearing it lets the timer chain end on its next tick.
	 */
	boolean running;
	HTTPSession session;
	HTTPRequest request;
	/**
	 * parameter is "a", which carries a replacement rule; free is "b", which has no rules.
	 */
	URLParameter parameter;
	URLParameter free;
	HTTPHeader header;
	HTTPMessageSimpleBody body;

	@Before
	public void setUp() throws Exception {
		if(display==null) display=new Display();
		shell=new Shell(display);
		// The proxy's getURI returns this file, so the editor both loads from it and saves to it.
		file=File.createTempFile("session",".solex");
		file.deleteOnExit();
		HTTPSession s=new HTTPSession();
		s.getConstants().add("host","h");
		s.getConstants().add("k","1");
		HTTPRequest r=new HTTPRequest(null);
		r.setMethod("GET");
		r.setProtocol("HTTP/1.1");
		URL url=new URL(null);
		url.parse("http://h/p?a=1&b=2");
		r.setURL(url);
		((URLParameter)url.getParameters().iterator().next()).getRules().add(new PropertyReplacementRule("host",null));
		r.addHeader("Host","h",true).getRules().add(new PropertyExtractionRule("x",null));
		HTTPResponse response=new HTTPResponse(null);
		response.setStatus("HTTP/1.1 200 OK");
		r.setHTTPResponse(response);
		HTTPMessageSimpleBody b=(HTTPMessageSimpleBody)response.setBody("text/plain","id=42;".getBytes());
		b.getRules().add(new RegexpExtractionRule("v","id=(\\d+)"));
		ComparisonAssertion assertion=new ComparisonAssertion(null);
		assertion.setPredicate("v,=,42");
		b.getAssertions().add(assertion);
		s.add(r);
		OutputStream out=new FileOutputStream(file);
		SessionWriter.write(s,out);
		out.close();
		// These fields come from the session the editor read from the file, not from s, so tests
		// see the editor's changes through them.
		editor=open();
		session=editor.getHTTPSession();
		request=session.getRequest(0);
		Iterator parameters=request.getURL().getParameters().iterator();
		parameter=(URLParameter)parameters.next();
		free=(URLParameter)parameters.next();
		header=request.getHeaders().getHeaders("Host")[0];
		body=(HTTPMessageSimpleBody)request.getHTTPResponse().getBody();
	}

	@After
	public void tearDown(){
		// Disposing the shell also disposes the editor's controls created in it.
		shell.dispose();
	}

	/**
	 * Opens a new editor on the same file, which lets a test reopen it after a save; init must
	 * come before createPartControl.
	 */
	SessionEditor open() throws Exception {
		SessionEditor part=new SessionEditor();
		part.init((IEditorSite)proxy(IEditorSite.class),(IEditorInput)proxy(IURIEditorInput.class));
		part.createPartControl(shell);
		return part;
	}

	/**
	 * Answers just the calls used here: the shell, a page that is itself a proxy, the view, and
	 * the file's URI and name. setSelectionProvider captures the editor's tree into viewer. Any
	 * other call returns false, 0 or null by return type, and equals compares identity.
	 */
	Object proxy(Class type){
		return Proxy.newProxyInstance(getClass().getClassLoader(),new Class[]{type},new InvocationHandler(){
			public Object invoke(Object proxy,Method method,Object[] args){
				String name=method.getName();
				if(name.equals("getShell")) return shell;
				if(name.equals("getPage")) return proxy(IWorkbenchPage.class);
				if(name.equals("findView")) return view;
				if(name.equals("getURI")) return file.toURI();
				if(name.equals("getName")) return file.getName();
				if(name.equals("setSelectionProvider")) viewer=(TreeViewer)args[0];
				if(name.equals("equals")) return Boolean.valueOf(proxy==args[0]);
				return method.getReturnType()==boolean.class?Boolean.FALSE:method.getReturnType()==int.class?Integer.valueOf(0):null;
			}
		});
	}

	Object rule(URLParameter element){
		return element.getRules().rules().next();
	}

	/**
	 * Queues the steps answering the next dialog: "T<i>=text" fills the i-th Text, "C=item" and
	 * "L=item" select an item of the Combo or List, "K" toggles the check box, "#text" expects a
	 * Label, any other step presses that button when it is enabled.
	 */
	void answer(String[] steps){
		answers.add(steps);
	}

	/**
	 * Runs an object action as the workbench does: active part, then a one-element selection, then
	 * run. When run returns, every queued answer must already have been used.
	 */
	void run(IObjectActionDelegate action,Object element){
		watch();
		action.setActivePart(null,editor);
		action.selectionChanged(null,new StructuredSelection(element));
		action.run(null);
		running=false;
		assertNull(failure);
		assertTrue(answers.isEmpty());
		assertTrue(editor.isDirty());
	}

	/**
	 * Answers each dialog that opens with the queued steps, until running is cleared.
	 */
	void watch(){
		running=true;
		// Polls every 100 ms on the UI thread; the timer fires only while events are dispatched,
		// such as inside a dialog's own loop.
		display.timerExec(100,new Runnable(){
			public void run(){
				if(!running) return;
				Shell[] shells=display.getShells();
				for(int i=0;i<shells.length;i++){
					// Any visible shell other than the editor's counts as the dialog; only the
					// first one found is answered on each tick.
					if(shells[i]!=shell && shells[i].isVisible()){
						if(answers.isEmpty()) failure="unexpected dialog";
						else apply(shells[i],(String[])answers.remove(0));
						// Closing the dialog lets the action return, so the failure is reported
						// instead of the test hanging.
						if(failure!=null) shells[i].close();
						break;
					}
				}
				display.timerExec(100,this);
			}
		});
	}

	/**
	 * Flattens the dialog's controls parent-first, then for each step uses the first control that
	 * matches it. Once a button closes the dialog, the remaining steps are skipped without
	 * failing.
	 */
	void apply(Shell dialog,String[] steps){
		Vector controls=new Vector();
		collect(dialog,controls);
		for(int s=0;s<steps.length && !dialog.isDisposed() && failure==null;s++){
			String step=steps[s];
			boolean found=false;
			int texts=0;
			for(int i=0;i<controls.size() && !found;i++){
				Control c=(Control)controls.get(i);
				if(c instanceof Text && step.charAt(0)=='T'){
					// Counts Text controls in tree order and fills the one whose index is the
					// digit after T. For "T1=x" the first Text is passed over and the second is
					// set to "x"; substring(3) drops the T, the digit and the "=".
					if(found=texts++==step.charAt(1)-'0') ((Text)c).setText(step.substring(3));
				}else if(c instanceof Combo && step.startsWith("C=")){
					((Combo)c).select(((Combo)c).indexOf(step.substring(2)));
					// indexOf gives -1 for a missing item, so found depends on the text the Combo
					// shows after the select call.
					found=((Combo)c).getText().equals(step.substring(2));
				}else if(c instanceof List && step.startsWith("L=")){
					((List)c).setSelection(((List)c).indexOf(step.substring(2)));
					found=((List)c).getSelectionCount()==1;
				}else if(c instanceof Label && step.charAt(0)=='#'){
					found=((Label)c).getText().equals(step.substring(1));
				}else if(c instanceof Button && (c.getStyle()&SWT.CHECK)!=0 && step.equals("K")){
					((Button)c).setSelection(!((Button)c).getSelection());
					found=true;
				}else if(c instanceof Button && ((Button)c).getText().replaceAll("&","").trim().equals(step)){
					if(c.isEnabled()) c.notifyListeners(SWT.Selection,new Event());
					found=true;
				}
			}
			if(!found) failure=step;
		}
	}

	static void collect(Control control,Vector controls){
		controls.add(control);
		if(control instanceof Composite){
			Control[] children=((Composite)control).getChildren();
			for(int i=0;i<children.length;i++) collect(children[i],controls);
		}
	}

	/**
	 * Expanding all first means items exist for every element; the result lists each item's data,
	 * parents before children.
	 */
	Vector shown(){
		viewer.expandAll();
		Vector shown=new Vector();
		items(viewer.getTree().getItems(),shown);
		return shown;
	}

	static void items(TreeItem[] items,Vector shown){
		for(int i=0;i<items.length;i++){
			shown.add(items[i].getData());
			items(items[i].getItems(),shown);
		}
	}

	/**
	 * Every element that has rules or assertions must appear, while the empty rule list of free
	 * must not.
	 */
	@Test
	public void openShowsTheTree(){
		Object[] expected={session.getConstants(),request,parameter,parameter.getRules(),rule(parameter),header,
				header.getRules().rules().next(),request.getHTTPResponse(),body,body.getRules().rules().next(),
				body.getAssertions(),body.getAssertions().assertionsIterator().next()};
		Vector shown=shown();
		for(int i=0;i<expected.length;i++) assertTrue(String.valueOf(expected[i]),shown.contains(expected[i]));
		assertFalse(shown.contains(free.getRules()));
	}

	@Test
	public void saveAndReopen() throws Exception {
		parameter.setData("2");
		// updated marks the editor dirty, and doSave(null) then writes the file that the reopened
		// editor reads.
		editor.updated(request);
		assertTrue(editor.isDirty());
		editor.doSave(null);
		assertFalse(editor.isDirty());
		assertEquals("2",((URLParameter)open().getHTTPSession().getRequest(0).getURL().getParameters().iterator().next()).getData());
	}

	@Test
	public void openParameterAndHeader(){
		// A single dialog gets an empty value and OK, then " 3 " and OK. The result "3" shows the
		// dialog stayed open after the empty entry and that the spaces were trimmed.
		answer(new String[]{"T0=","OK","T0= 3 ","OK"});
		run(new OpenAction(),parameter);
		assertEquals("3",parameter.getData());
		answer(new String[]{"T0=","OK","T0=g","OK"});
		run(new OpenAction(),header);
		assertEquals("g",header.getData());
	}

	@Test
	public void manageConstants(){
		// List items read "name = value". Adding k again sets it to 5; the last L= step leaves
		// host as the item that Delete removes.
		answer(new String[]{"T0=c","T1=3","Add","T0=k","T1=5","Add","L=k = 5","L=host = h","Delete","OK"});
		run(new OpenAction(),session.getConstants());
		assertEquals("3",session.getConstants().getValue("c"));
		assertEquals("5",session.getConstants().getValue("k"));
		assertNull(session.getConstants().getValue("host"));
	}

	@Test
	public void openAssertion(){
		ComparisonAssertion assertion=(ComparisonAssertion)body.getAssertions().assertionsIterator().next();
		// K flips existence from its loaded value to false.
		answer(new String[]{"T0=v,!=,1","K","OK"});
		run(new OpenAction(),assertion);
		assertEquals("v,!=,1",assertion.getPredicate());
		assertFalse(assertion.getExistence());
	}

	@Test
	public void openRegexpRuleWithTheViewSelection(){
		// findView returns this view. Its Text is the last child of the shell, and selecting
		// characters 0 to 2 of "id=42;" gives "id".
		view=new BodyContentView();
		view.createPartControl(shell);
		viewer.setSelection(new StructuredSelection(body));
		Control[] children=shell.getChildren();
		((Text)children[children.length-1]).setSelection(0,2);
		Rule rule=(Rule)body.getRules().rules().next();
		// The rule dialog shows matches for the view's selection: "id" at first, then "d" after
		// the expression changes.
		answer(new String[]{"#Matches: id","T1=i(d)=","#Matches: d","T2=w","OK"});
		run(new OpenAction(),rule);
		assertEquals("i(d)=",rule.getExpression());
		assertEquals("w",rule.getVariable());
	}

	@Test
	public void renamePropertyExtractionRule(){
		Rule rule=(Rule)header.getRules().rules().next();
		answer(new String[]{"T0=host","OK"});
		// Opening the rule leads to a second dialog, answered with Yes.
		answer(new String[]{"Yes"});
		run(new OpenAction(),rule);
		assertEquals("host",rule.getVariable());
	}

	@Test
	public void openPropertyReplacementRule(){
		answer(new String[]{"C=k","OK"});
		run(new OpenAction(),rule(parameter));
		session.getConstants().clear();
		// With no constants left, the dialog gets only OK, and the variable must stay "k".
		answer(new String[]{"OK"});
		run(new OpenAction(),rule(parameter));
		assertEquals("k",((Rule)rule(parameter)).getVariable());
	}

	@Test
	public void addExtractionRule(){
		answer(new String[]{"T0=k","OK"});
		// The add is followed by a second dialog, answered with Yes.
		answer(new String[]{"Yes"});
		run(new PropertyExtractionRuleAddAction(),free);
		assertEquals("k",((Rule)rule(free)).getVariable());
		assertTrue(shown().contains(rule(free)));
	}

	@Test
	public void addReplacementRule(){
		answer(new String[]{"C=k","OK"});
		run(new PropertyReplacementRuleAddAction(),free);
		session.getConstants().clear();
		answer(new String[]{"OK"});
		// With no constants, a second add confirmed only with OK must add no rule, so just one
		// rule remains.
		run(new PropertyReplacementRuleAddAction(),free);
		Iterator rules=free.getRules().rules();
		assertEquals("k",((Rule)rules.next()).getVariable());
		assertFalse(rules.hasNext());
		assertTrue(shown().contains(rule(free)));
	}

	@Test
	public void recordAndStop(){
		final Vector properties=new Vector();
		editor.addPropertyListener(new IPropertyListener(){
			public void propertyChanged(Object source,int propId){
				properties.add(Integer.valueOf(propId));
			}
		});
		System.setProperty("solex.proxy.port","0");
		RecordAction record=new RecordAction("Record");
		StopAction stop=new StopAction("Stop");
		record.setActiveEditor(editor);
		stop.setActiveEditor(editor);
		record.run();
		// The state is 2 after recording starts and 1 after stop, and record is disabled only in
		// between.
		assertEquals(2,editor.getState());
		assertTrue(properties.contains(Integer.valueOf(4353)));
		assertFalse(record.isEnabled());
		stop.run();
		assertEquals(1,editor.getState());
		assertTrue(record.isEnabled());
	}

	@Test
	public void playOneThenStop() throws Exception {
		final Vector paths=new Vector();
		// A loopback server on a free port records each request path and answers 200 with no body,
		// since -1 means no response body.
		HttpServer server=HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(),0),0);
		server.createContext("/",new HttpHandler(){
			public void handle(HttpExchange exchange) throws IOException {
				paths.add(exchange.getRequestURI().getPath());
				exchange.sendResponseHeaders(200,-1);
				exchange.close();
			}
		});
		server.start();
		String authority="127.0.0.1:"+server.getAddress().getPort();
		// Points the first request at the server so that playing it reaches the server.
		request.getURL().setAuthority(authority);
		HTTPRequest second=new HTTPRequest(null);
		second.setMethod("GET");
		second.setProtocol("HTTP/1.1");
		URL url=new URL(null);
		url.parse("http://"+authority+"/q");
		second.setURL(url);
		session.add(second);
		PlayAction play=new PlayAction("Play");
		PlayoneAction playone=new PlayoneAction("Play one");
		StopAction stop=new StopAction("Stop");
		play.setActiveEditor(editor);
		playone.setActiveEditor(editor);
		stop.setActiveEditor(editor);
		answer(new String[]{"OK"});
		watch();
		playone.run();
		long end=System.currentTimeMillis()+10000;
		while(!answers.isEmpty() && System.currentTimeMillis()<end) if(!display.readAndDispatch()) display.sleep();
		running=false;
		server.stop(0);
		assertNull(failure);
		// Only the first request's path is recorded, so play one sent exactly one request.
		assertEquals("[/p]",paths.toString());
		// After play one the state is 3, play is disabled and play one stays enabled until stop.
		assertEquals(3,editor.getState());
		assertFalse(play.isEnabled());
		assertTrue(playone.isEnabled());
		stop.run();
		assertEquals(1,editor.getState());
		assertTrue(play.isEnabled());
	}
}
