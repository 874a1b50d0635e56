/*
 * Shows a session file as a tree and drives recording and playback for it. init loads the file, or
 * starts an empty session when the file has no content, and registers the editor as the session's
 * listener. Changes then arrive through added and updated, which may be called from any thread;
 * they refresh the tree and mark the editor dirty until doSave writes the session back. Recording
 * runs a Recorder proxy. Playback uses a Player on a background thread, and the volatile player
 * field is shared with that thread, so setting it to null stops the loop.
 */
package com.zaldedor.solex.gui;

import com.zaldedor.solex.core.Assertion;
import com.zaldedor.solex.core.AssertionList;
import com.zaldedor.solex.core.Constants;
import com.zaldedor.solex.core.HTTPElement;
import com.zaldedor.solex.core.HTTPHeader;
import com.zaldedor.solex.core.HTTPHeaderList;
import com.zaldedor.solex.core.HTTPMessage;
import com.zaldedor.solex.core.HTTPMessageBody;
import com.zaldedor.solex.core.HTTPMessageMultipartBody;
import com.zaldedor.solex.core.HTTPMessageSimpleBody;
import com.zaldedor.solex.core.HTTPRequest;
import com.zaldedor.solex.core.HTTPSession;
import com.zaldedor.solex.core.Player;
import com.zaldedor.solex.core.Recorder;
import com.zaldedor.solex.core.Rule;
import com.zaldedor.solex.core.RuleFolder;
import com.zaldedor.solex.core.URLParameter;
import com.zaldedor.solex.core.URLParameterList;
import com.zaldedor.solex.core.parser.SessionParser;
import com.zaldedor.solex.core.parser.SessionWriter;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Iterator;
import java.util.Vector;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.jface.action.MenuManager;
import org.eclipse.jface.action.Separator;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.viewers.ISelectionChangedListener;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.ITreeContentProvider;
import org.eclipse.jface.viewers.LabelProvider;
import org.eclipse.jface.viewers.SelectionChangedEvent;
import org.eclipse.jface.viewers.TreeViewer;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.ui.IEditorInput;
import org.eclipse.ui.IEditorSite;
import org.eclipse.ui.IPathEditorInput;
import org.eclipse.ui.IURIEditorInput;
import org.eclipse.ui.IViewPart;
import org.eclipse.ui.IWorkbenchActionConstants;
import org.eclipse.ui.PartInitException;
import org.eclipse.ui.part.EditorPart;

/**
 * Editor showing a session file as a tree, from which the session is recorded and played.
 */

public class SessionEditor extends EditorPart implements HTTPSession.Listener {

	/**
	 * Owned by this editor: the listener registered in init is removed again in dispose.
	 */
	private HTTPSession session;
	/**
	 * Resolved in init from either a URI or a path input; doSave also writes to this file.
	 */
	private File file;
	private TreeViewer viewer;
	/**
	 * Set by the first change after loading or saving and cleared only by a successful doSave.
	 */
	private boolean dirty;
	/**
	 * True from the start of a play thread until the runnable it posts back runs, so play requests
	 * made meanwhile are ignored.
	 */
	private boolean busy;
	/**
	 * Uses the codes documented on getState and starts at 1 (stopped).
	 */
	private int state=1;
	private Recorder recorder;
	/**
	 * Read by the play thread in its loop condition while the UI thread may set it to null, hence
	 * volatile.
	 */
	private volatile Player player;

	public void init(IEditorSite site,IEditorInput input) throws PartInitException {
		setSite(site);
		setInput(input);
		setPartName(input.getName());
		// IURIEditorInput is checked first, and any other input is cast to IPathEditorInput, so
		// inputs of neither kind fail with a ClassCastException.
		file=input instanceof IURIEditorInput?new File(((IURIEditorInput)input).getURI()):((IPathEditorInput)input).getPath().toFile();
		try{
			// File.length also returns 0 for a file that does not exist, so a new or empty file
			// starts an empty session.
			if(file.length()==0) session=new HTTPSession();
			else{
				InputStream in=new FileInputStream(file);
				try{
					session=SessionParser.parse(in);
				}finally{
					// Closes the stream even when parsing throws.
					in.close();
				}
			}
		}catch(IOException e){
			// Only the message of the IOException is kept in the PartInitException.
			throw new PartInitException(e.getMessage());
		}
		// Registered only after the session is fully loaded, so updates always refer to this
		// session.
		session.addListener(this);
	}

	public void createPartControl(Composite parent){
		viewer=new TreeViewer(parent);
		Provider provider=new Provider();
		viewer.setContentProvider(provider);
		viewer.setLabelProvider(provider);
		// The session is the root; Provider.getElements turns it into the constants followed by
		// the requests.
		viewer.setInput(session);
		viewer.addSelectionChangedListener(new ISelectionChangedListener(){
			public void selectionChanged(SelectionChangedEvent event){
				Object selected=((IStructuredSelection)event.getSelection()).getFirstElement();
				// The view is looked up by id and is null when it is not open, in which case the
				// instanceof check below skips the update.
				IViewPart view=getSite().getPage().findView("com.zaldedor.solex.gui.BodyContentView");
				if(selected instanceof HTTPMessageSimpleBody && view instanceof BodyContentView)
					((BodyContentView)view).setInput((HTTPMessageSimpleBody)selected);
			}
		});
		MenuManager menu=new MenuManager();
		// The additions separator is where menu contributions declared for this viewer are
		// inserted.
		menu.add(new Separator(IWorkbenchActionConstants.MB_ADDITIONS));
		viewer.getTree().setMenu(menu.createContextMenu(viewer.getTree()));
		// Registering the menu with the site lets object contributions, such as
		// AbstractPopupMenuAction subclasses, appear in it.
		getSite().registerContextMenu(menu,viewer);
		// Makes the tree selection the one that popup actions receive in selectionChanged.
		getSite().setSelectionProvider(viewer);
	}

	public void setFocus(){
		viewer.getControl().setFocus();
	}

	public void dispose(){
		// session is null when init failed before a session was set.
		if(session!=null) session.removeListener(this);
		if(recorder!=null) recorder.stop();
		// The running play thread sees current!=player and exits after its current request.
		player=null;
		super.dispose();
	}

	public HTTPSession getHTTPSession(){
		return session;
	}

	public void added(HTTPElement element){
		updated(element);
	}

	/**
	 * Refreshes the element, or its nearest shown ancestor, and marks the editor dirty. Callable
	 * from any thread.
	 */
	public void updated(final HTTPElement element){
		// A null current display means the caller is not on the UI thread, so the same call is
		// posted to the widget's display and runs there later.
		if(Display.getCurrent()==null){
			viewer.getControl().getDisplay().asyncExec(new Runnable(){
				public void run(){
					updated(element);
				}
			});
		}else if(!viewer.getControl().isDisposed()){
			// Climbs until an element with a tree item is found. For example, the first header
			// added to a request has no item, and neither does its list, which Provider hides
			// while empty, so the request itself is refreshed.
			HTTPElement shown=element;
			while(shown!=null && viewer.testFindItem(shown)==null) shown=shown.getParent();
			// When no ancestor is shown, the whole tree is refreshed from the session.
			viewer.refresh(shown==null?session:shown);
			// The dirty property is fired only on the clean-to-dirty transition.
			if(!dirty){
				dirty=true;
				firePropertyChange(PROP_DIRTY);
			}
		}
	}

	public boolean isDirty(){
		return dirty;
	}

	public void doSave(IProgressMonitor monitor){
		try{
			OutputStream out=new FileOutputStream(file);
			try{
				SessionWriter.write(session,out);
			}finally{
				out.close();
			}
			// Reached only after the write and the close both succeed; after a failure the error
			// dialog is shown and the editor stays dirty.
			dirty=false;
			firePropertyChange(PROP_DIRTY);
		}catch(IOException e){
			MessageDialog.openError(getSite().getShell(),"Save",e.getMessage());
		}
	}

	/**
	 * Never offered, because isSaveAsAllowed returns false.
	 */
	public void doSaveAs(){
	}

	public boolean isSaveAsAllowed(){
		return false;
	}

	/**
	 * 1 stopped, 2 recording, 3 playing.
	 */
	public int getState(){
		return state;
	}

	private void setState(int state){
		this.state=state;
		// Tells the editor's property listeners, including toolbar actions attached through
		// AbstractAction.setActiveEditor, that getState changed.
		firePropertyChange(4353);
	}

	public void startRecording(){
		// The proxy port comes from the system property solex.proxy.port and defaults to 8090.
		recorder=new Recorder(session,Integer.getInteger("solex.proxy.port",8090).intValue());
		try{
			recorder.start();
			setState(2);
		}catch(IOException e){
			// Cleared on failure so the state stays 1 and no recorder is left behind.
			recorder=null;
			MessageDialog.openError(getSite().getShell(),"Record","The proxy could not start: "+e.getMessage());
		}
	}

	public void stopRecording(){
		// Requires a running recording; recorder is null in any other state.
		recorder.stop();
		recorder=null;
		setState(1);
	}

	public void play(){
		play(true);
	}

	public void playone(){
		play(false);
	}

	public void stopPlaying(){
		// The next play creates a fresh Player, so playback restarts from the first request.
		player=null;
		setState(1);
	}

	/**
	 * Plays the next request, or all the remaining ones, in a background thread and shows the
	 * failed assertions.
	 */
	private void play(final boolean all){
		// Ignored while a previous play thread has not yet reported back.
		if(busy) return;
		// Reusing the existing player lets successive playone calls continue from where the last
		// step stopped.
		if(player==null){
			player=new Player(session);
			setState(3);
		}
		busy=true;
		// Captured so the thread can tell when the field has been cleared or replaced by
		// stopPlaying, dispose or a new session of playing.
		final Player current=player;
		// Captured on the calling thread because the background thread has no display of its own
		// to post results to.
		final Display display=Display.getCurrent();
		new Thread(){
			public void run(){
				final StringBuffer messages=new StringBuffer();
				try{
					while(current.hasNext() && current==player){
						String message=current.playNext();
						if(message!=null) messages.append(message).append('\n');
						// For playone, at most one request is played.
						if(!all) break;
					}
				}catch(IOException e){
					// An IOException ends the loop, and its text is reported with the assertion
					// messages collected so far.
					messages.append(e).append('\n');
				}
				display.asyncExec(new Runnable(){
					public void run(){
						busy=false;
						// Play-all, or a step that leaves nothing to play, returns to stopped, but
						// only if this thread's player is still the current one.
						if(current==player && (all || !current.hasNext())) stopPlaying();
						// No dialog is shown once the editor's tree has been disposed.
						if(!viewer.getControl().isDisposed())
							MessageDialog.open(messages.length()>0?MessageDialog.ERROR:MessageDialog.INFORMATION,getSite().getShell(),
									"Play",messages.length()>0?messages.toString():"All assertions passed.",SWT.NONE);
					}
				});
			}
		}.start();
	}

	/**
	 * Children and labels of the session tree.
	 */
	private class Provider extends LabelProvider implements ITreeContentProvider {

		public Object[] getElements(Object input){
			return getChildren(input);
		}

		public boolean hasChildren(Object element){
			// Builds the full child array just to test for emptiness, which add relies on to hide
			// empty containers.
			return getChildren(element).length>0;
		}

		public Object getParent(Object element){
			HTTPElement child=(HTTPElement)element;
			// A parameter list is reported under its request, because getChildren shows it
			// directly under the request rather than under the URL.
			return child instanceof URLParameterList?child.getHTTPRequest():child.getParent();
		}

		/**
		 * Children in display order: for a session, its constants and then its requests; for a
		 * message, its URL parameters, headers, body and response; for a simple body, its rules
		 * and assertions. Container lists expand their items, and any other element is a leaf with
		 * an empty array.
		 */
		public Object[] getChildren(Object element){
			Vector children=new Vector();
			Iterator ite=null;
			if(element instanceof HTTPSession){
				children.add(session.getConstants());
				for(int i=0;i<session.getSize();i++) children.add(session.getRequest(i));
			}else if(element instanceof HTTPMessage){
				HTTPMessage message=(HTTPMessage)element;
				HTTPRequest request=element instanceof HTTPRequest?(HTTPRequest)element:null;
				// Parameters are shown only when the request has a URL and at least one parameter.
				if(request!=null && request.getURL()!=null) add(children,request.getURL().getParameters());
				add(children,message.getHeaders());
				if(message.getBody()!=null) children.add(message.getBody());
				if(request!=null && request.getHTTPResponse()!=null) children.add(request.getHTTPResponse());
			}else if(element instanceof HTTPMessageSimpleBody){
				add(children,((HTTPMessageSimpleBody)element).getRules());
				add(children,((HTTPMessageSimpleBody)element).getAssertions());
			}
			else if(element instanceof URLParameterList) ite=((URLParameterList)element).iterator();
			else if(element instanceof HTTPHeaderList) ite=((HTTPHeaderList)element).iterator();
			else if(element instanceof URLParameter) add(children,((URLParameter)element).getRules());
			else if(element instanceof HTTPHeader) add(children,((HTTPHeader)element).getRules());
			else if(element instanceof RuleFolder) ite=((RuleFolder)element).rules();
			else if(element instanceof AssertionList) ite=((AssertionList)element).assertionsIterator();
			else if(element instanceof HTTPMessageMultipartBody) return ((HTTPMessageMultipartBody)element).getArrayParts();
			while(ite!=null && ite.hasNext()) children.add(ite.next());
			return children.toArray();
		}

		/**
		 * Adds a container only when it has children, so empty rule folders, assertion lists and
		 * header or parameter lists stay hidden.
		 */
		private void add(Vector children,Object node){
			if(hasChildren(node)) children.add(node);
		}

		public String getText(Object element){
			if(element instanceof Constants) return "Constants";
			if(element instanceof URLParameterList) return "URL parameters";
			if(element instanceof HTTPHeaderList) return "Headers";
			if(element instanceof RuleFolder) return "Rules";
			if(element instanceof AssertionList) return "Assertions";
			if(element instanceof Assertion) return "Assertion "+element;
			if(element instanceof HTTPMessageBody){
				HTTPMessageBody body=(HTTPMessageBody)element;
				String type=body.getContentType()==null?"":" "+body.getContentType();
				// A body inside a multipart body is labelled as a part with its content
				// disposition, and the content type follows after a space, e.g. "Body text/html".
				return (body.getParent() instanceof HTTPMessageMultipartBody?"Part "+((HTTPMessageSimpleBody)body).getContentDisposition():"Body")+type;
			}
			if(element instanceof Rule){
				Rule rule=(Rule)element;
				// For example "RegexpExtractionRule sid sid=(\w+)"; the expression is left off
				// when it is null.
				return element.getClass().getSimpleName()+" "+rule.getVariable()+(rule.getExpression()==null?"":" "+rule.getExpression());
			}
			return String.valueOf(element);
		}
	}
}
