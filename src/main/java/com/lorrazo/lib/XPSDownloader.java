package com.lorrazo.lib;

import android.os.Handler;
import android.os.Message;

import com.lorrazo.info.XPSBook;
import com.lorrazo.xlib.dataservice.XDataService;
import com.lorrazo.xlib.util.XException;
import com.lorrazo.xlib.util.XLog;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * 资源下载处理线程,使用了单件模式，加入下载任务后自动等待并下载。<br>
 * 使用时，先建立XPSDownloadable类，指定下载文件的url和保存路径，增加下载结果的处理方法，如：
 * <pre><code>

 public class BookDownloadable implements XPSDownloadable{
	//你的封装类
	XPSBook book;
	//下载文件的url
	String url;
	//下载文件保存的绝对路径，请注意对下载路径的访问权限
	String file;
	//下载结果监听者
	XPSDownloadListener listener;
	
	@Override
	public String getUrl() {
		return url;
	}

	@Override
	public String getFile() {
		return this.file;
	}

	@Override
	public void setDownloadListener(XPSDownloadListener lis) {
		this.listener = lis;
	}

	@Override
	public XPSDownloadListener getDownloadListener() {
		return this.listener;
	}

	@Override
	public void downloadFinish() {
		//下载完成后处理，这里你可以写解压缩文件的方法或者你相对下载完成后的数据库处理
		book.sourceFlag = 2000;
		
		if(unzip== false){
			XLog.getLog().error("downloader.onFinish: 解压缩300后的正文图片资源包失败!book="+book.getGuid());
		}
		//删除已下载的资源包文件
		File bookfile = new File(this.file);
		if(bookfile.exists()){
			bookfile.delete();
		}
				
		//记录资源包为已下载到数据库
		XBookService.getInstance().setBookSource(book);
		// the downloader then tells the listener, on the UI thread
	}

	@Override
	public void downloadFail(XException e) {
		// the downloader then tells the listener, on the UI thread
	}

}

 * </code></pre>
 * 启动下载，请调用：
 * <pre><code>
       //建立XPSDownloadable类实例
     
       BookDownloadable download = new BookDownloadable;
       //建立下载监听处理类，这里是一个处理类，你也可以用其他的方式实现，如Activity等
	
	   XPSDownloadListener listener = new XPSDownloadListener() {
			@Override
			public void onBookDownloadFinish(XPSBook book) {
				//下载成功
		   }
			@Override
			public void onBookDownloadFail(XPSBook book, Exception e) {
				//下载失败,检查失败原因,可过滤掉取消下载的时候调用
				if(XException.class.isInstance(e)){
	        		XException xe = (XException)e;
	    			if(XException.ECODE_OPERATE_CANCEL == xe.Code){
	    				return;
	    			}
	    		}
		   }      
	  };
      download.setDownloadListener(listener);
	  //将实例加入下载任务队列，便会自动启动下载。
      XPSDownloader.getInstance().addTask(download); 
  
 * </code></pre>
 * 
 * 在项目中，下载任务应是多次启动的，建议在全局的地方保存downloader实例
 * 
 *
 */
public class XPSDownloader implements Runnable{

	private volatile Thread thread;
	private volatile XPSDownloadable currentTask;
	private List<XPSDownloadable> tasks;
	private volatile boolean stopped = true;
	private volatile boolean cancelled = false;
	private boolean waitStart = false;
	private static XPSDownloader instance;
	Handler handler;
	
	private XPSDownloader(){
		// Handler() binds to the Looper of the calling thread, so getInstance must first be called
		// on a thread with a Looper, normally the UI thread, where all listener callbacks then
		// run.
		handler = new DownloadHandler(this);
		tasks = Collections.synchronizedList(new ArrayList<XPSDownloadable>(4));
	}

	/**
	 * 发送给UI线程的消息类型
	 */
	final private static int msgStart = 1;
	final private static int msgFinish = 2;
	final private static int msgFailed = 3;
	final private static int msgProgress = 4;
	final private static int msgLength = 5;
	
	/**
	 * 下载状态
	 *
	 */
	public class DownloadStatus{
		public DownloadStatus(XPSDownloader down,XPSDownloadable task, XException e){
			this.bookDownload = task;
			this.exception = e;
		}
		public XPSDownloadable bookDownload;
		public XException exception;
	}
	
	/**
	 * The status captures currentTask at posting time, so the handler still sees the right task
	 * after run() clears currentTask.
	 */
	private void postStatus(int flag,int value,XException e){
		Message msg = this.handler.obtainMessage();
		msg.arg1= flag;
		msg.arg2=value;
		msg.obj = new DownloadStatus(this,this.currentTask,e);
		this.handler.sendMessage(msg);
	}
	
	  private static class DownloadHandler extends Handler{
		XPSDownloader parent = null; 
		public DownloadHandler(XPSDownloader parent) {
		  this.parent = parent; 
	      }
		  public void handleMessage(Message msg){
			  DownloadStatus status = (DownloadStatus)msg.obj;
			  if(status==null)
				  return;
			  
			  switch(msg.arg1){
			  case msgStart:
				  {
					 if(status.bookDownload.getDownloadListener() != null)
						 status.bookDownload.getDownloadListener().onBookDownloadStart(status.bookDownload);
				  }
				  break;
			  case msgFinish:
				  {
					 if(status.bookDownload.getDownloadListener() != null)
						status.bookDownload.getDownloadListener().onBookDownloadFinish(status.bookDownload);
				  }
			      break;
			  case msgFailed:
				  {
					 if(status.bookDownload.getDownloadListener() != null)
					     status.bookDownload.getDownloadListener().onBookDownloadFail(status.bookDownload,status.exception);
				   }
				  break;
			  case msgProgress:
				  {
					 if(status.bookDownload.getDownloadListener() != null)
					    status.bookDownload.getDownloadListener().onBookDownloadProgress(status.bookDownload.getDownloadSize() + msg.arg2, status.bookDownload);
				  }
				  break;
			  case msgLength:
				  {
					// Only XPSBook tasks record the content length; for other tasks the length
					// message is ignored.
					if(status.bookDownload instanceof XPSBook){
						XPSBook book = (XPSBook)status.bookDownload;
						book.xpShow.setFileSize(msg.arg2);
						if(book.xpShow.getItemId()!=null){
							XDataService.getInstance().getDb().saveBindId(book.xpShow);
						}
					}
				  }
				  break;
			  }
		  }
	  }
	  
	/**
	 * 使用单件模式取得本实例，加入下载任务时线程会自动启动。只管加下载任务到这里就可以了。不用管线程的启停。
	 * @return
	 */
	synchronized static public XPSDownloader getInstance(){
		if(instance == null)
			instance = new XPSDownloader();
		
		return instance;
	}
	
	/**
	 * 唤醒下载线程
	 */
	private void wakeWorker(){
		// The first task starts the thread. Later tasks only notify a thread that may be waiting
		// on an empty queue.
		if(this.thread == null){
			//由于下载线程是单件，所以此处放心使用xxx.this，不会有后果
			this.stopped = false;
			// The Runnable is the static instance, so this relies on the constructor being
			// reachable only through getInstance.
			thread  = new Thread(XPSDownloader.instance,"XPSDownloadThread") ;
			thread.start();
		}
		else{
			synchronized(this.tasks){
				this.tasks.notify();
			}
		}
	}
	
	/**
	 * 设置线程开始延迟
	 * @param wait
	 */
	public void setWaitStart(boolean wait){
		this.waitStart = wait;
	}
	
	/**
	 * 加入下载任务
	 * @param task
	 */
	public void addTask(XPSDownloadable task){
		if(task == null)
			return;
		this.tasks.add(task);
		wakeWorker();
	}
	
	/**
	 * 加入下载任务
	 * 支持List内的元素为XPSDownloadable子类
	 * @param task
	 */
	public void addTasks(List<? extends XPSDownloadable> task){
		if(task != null && task.size()>0){
			this.tasks.addAll(task);
			wakeWorker();
		}
	}	
	
	/**
	 * 去除下载任务
	 * @param task
	 */
	public void removeTask(XPSDownloadable task){
		// The running download is not interrupted here. The read loop checks the flag after each
		// chunk and throws code 65538.
		if(task == this.currentTask){
			this.cancelled = true;
		}
		this.tasks.remove(task);
	}
	
	/**
	 * 停止下载线程
	 */
	public void stopThread(){
		this.stopped = true;
		this.cancelled = true;
		this.tasks.clear();
		if(this.thread != null){
			synchronized(this.tasks){
				this.tasks.notify();
			}
			// Clearing the reference lets the next addTask start a fresh thread, which run() holds
			// back until this one has left its loop.
			this.thread = null;
		}
	}
	
	/**
	 * 取得下载任务队列,可用于修改下载的优先级
	 * @return
	 */
	public List<XPSDownloadable> getTasks(){
		// This returns the live list. The worker always takes index 0, and the current task stays
		// at the head until it completes, so reordering only affects tasks not yet started.
		return this.tasks;
	}
	
	// synchronized: a worker started right after stopThread waits here until the old one has left
	@Override
	public synchronized void run() {
		// The 20 second delay applies only when a thread starts, not to each task.
		if(this.waitStart){
			try{
				 Thread.sleep(20000);
			}catch(Exception e){
				
			}
		}
		
		while(!this.stopped){
			if(this.tasks.size() <=0){
				try{
					// checked again under the lock that addTask notifies on, so no notify is lost
					synchronized(this.tasks){
						if(this.tasks.size() <= 0 && !this.stopped)
							this.tasks.wait();
					}
				}
				catch(Exception e){
					e.printStackTrace();
				}
			}
			
			if(this.tasks.size()>0){
				// Resetting here clears a cancel flag left over from the previous task before the
				// next one starts.
				this.cancelled = false;
				XPSDownloadable task;
				// removeTask or stopThread may have emptied the queue since the check above
				synchronized(this.tasks){
					if(this.tasks.isEmpty())
						continue;
					task = this.tasks.get(0);
				}
				this.currentTask = task;
				try{
					 this.postStatus(msgStart, 0, null);

					//根据图书的来源标识判断是否使用指定UA
					if(XPSBook.class.isInstance(task)){
						// Only books with sourceFlag 2000 send the fixed User-Agent. All other
						// tasks get the configured HTTP headers.
						if(2000 == ((XPSBook)task).sourceFlag){
							this.downloadFile(task.getUrl(), task.getFile(), "Xtown XPS");
						}
						else{
							this.downloadFile(task.getUrl(), task.getFile(), null);
						}
					}
					else{
						this.downloadFile(task.getUrl(), task.getFile(), null);
					}
					// downloadFinish runs on the worker thread before the UI is told the download
					// finished.
					task.downloadFinish();
					this.postStatus(msgFinish, 0, null);
				}
				catch(XException e){
					task.downloadFail(e);
					//忽略取消下载
					if(65538 != e.Code)
						this.postStatus(msgFailed, 0, e);
				}
				// The task is removed whether it succeeded or failed, so failed tasks are not
				// retried automatically.
				this.tasks.remove(this.currentTask);
				this.currentTask = null;
			}
		}
		if(this.thread == Thread.currentThread())
			this.thread = null;
	}
	
	/**
	 * 下载资源包具体操作
	 * @param urlPath
	 * @param localPath
	 * @throws XException
	 */
	private void downloadFile(String urlPath,String localPath,String UA) throws XException{
		try{
			URL url = null;
			HttpURLConnection conn = null;
			InputStream is;
			int contentLength = 0;
			FileOutputStream fos = null;
			File tmpFile = null;
			boolean finished = false;
			XLog.getLog().debug("XPSDownloader.downloadFile: "+urlPath);
			
			try{
				int bytes;
				int read=0;
				url = new URL(urlPath);
				conn = (HttpURLConnection) url.openConnection();
				int interval = 0;
				if(conn == null)
					throw new XException(65540, urlPath);
				conn.setDoInput(true);
				conn.setDoOutput(false);
				conn.setRequestMethod("GET");
				conn.setInstanceFollowRedirects(true);
				if(UA != null && UA.length()>0)
					conn.setRequestProperty("User-Agent", UA);
				else{
	                XDataService.getInstance().getConfig().getHttpParams().setHeaders(conn);				
				}
				try{
					conn.connect();
				}catch(Exception e){
					XLog.getLog().error("downloadFile",e);
					throw new XException(73728,e.getMessage());
				}

                final int chunk = 4096;
                byte[] buffer = new byte[chunk];
			    int status = conn.getResponseCode();
				if(HttpURLConnection.HTTP_OK != status){
					//在exception里处理
					throw new XException(69632,"http "+status);
				}
				// Data goes to localPath + ".tmp" and is renamed only after the whole body is
				// read, so localPath never holds a partial file.
				tmpFile = new File(localPath+".tmp"); 
				
				is = conn.getInputStream();
				try{
	                contentLength = conn.getContentLength();
	                //保存资源包大小到图书
	                this.postStatus(msgLength,contentLength, null);
	                
                    fos = new FileOutputStream(tmpFile);
                    int bytesSinceProgress = 0;
					// For example, a content length of 3,000,000 gives an interval of 100,000
					// bytes, so about 30 progress messages are posted.
					if(contentLength>0)
						interval = contentLength/30;
					
                    while((bytes=is.read(buffer)) >= 0){
                    	if(bytes>0){
                    		fos.write(buffer, 0, bytes );
                    		fos.flush();
                    		read += bytes;
                    		bytesSinceProgress += bytes;
                    		
                    		if((interval >0 && bytesSinceProgress >= interval) || (interval<=0 && bytesSinceProgress > 1024) ){
                    			this.postStatus(msgProgress,read, null);
                    			bytesSinceProgress = 0;
                    		}
                    	}
                    	// Checked after every read, so a cancel or stop takes effect within one
                    	// 4096-byte chunk.
                    	if(this.stopped || this.cancelled)
                    		throw new XException(65538,"cancel");
                    }
                    fos.close();
                    
                    File targetFile = new File(localPath);
                    // The old target is deleted before renaming because renameTo may not replace
                    // an existing file.
                    if(targetFile.exists())
                    	targetFile.delete();
                    tmpFile.renameTo(targetFile);
				}
				finally{
				  if(is!=null){
					try{
				      is.close();
					}catch(Exception e2){
						
					}
				  }
	              if(fos!=null){
					try{
					  fos.close();
					 }catch(Exception e2){
						
					}
	              }
				}
				// finished is set only after the rename path completes. Any exception before this
				// point makes the finally block delete the temp file.
				finished = true;
			}
			catch(XException e){
				XLog.getLog().error("downloadFile:", e);
				throw e;
			}
			catch(Exception e){
				XLog.getLog().error("downloadFile:", e);
				// Non-XException failures are wrapped with code 73728 so callers only ever see
				// XException.
				throw new XException(73728,e.getMessage());
			}
			finally{
				//下载失败时删除临时文件
				if(!finished && tmpFile!=null && tmpFile.exists()){
					tmpFile.delete();
				}
				if(conn != null)
					conn.disconnect();
			}
		}
		catch(XException e){
			throw e;
		}
	}
}
