/*
 * Sends GET and POST requests carrying a field's w, h and d to the server URL taken from the
 * settings, and turns the JSON answer into a ScoreObject. The answer arrives on a network thread,
 * so done() posts a runnable that sets score and finished and calls the callback on the game's
 * thread. finished is false from send() until that runnable has run.
 */
package com.syvevia.minesweeper;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Net.HttpMethods;
import com.badlogic.gdx.Net.HttpRequest;
import com.badlogic.gdx.Net.HttpResponse;
import com.badlogic.gdx.Net.HttpResponseListener;
import com.badlogic.gdx.net.HttpParametersUtils;
import com.badlogic.gdx.net.HttpStatus;
import com.badlogic.gdx.utils.Json;

import java.util.HashMap;
import java.util.Map;

/**
 * Loads and sends best times from and to the score server, in the background.
 */
public class ScoreLoader
{
	public interface ScoreLoaderCallback
	{
		public void OnSuccess();
		public void OnError();
	}
	
	public ScoreObject score=new ScoreObject();	// the last answer
	private ScoreLoaderCallback callback;
	private boolean finished=true;
	
	public ScoreLoader(ScoreLoaderCallback callback)
	{	this.callback=callback;
	}
	
	public boolean hasFinished()
	{	return finished;
	}
	
	// best times of a field
	public void loadScores(int w, int h, int m)
	{
		HttpRequest request=new HttpRequest(HttpMethods.GET);
		// For loadScores(10, 10, 20) the URL is the server followed by scores? and the parameters
		// w=10, h=10 and d=20.
		request.setUrl(server()+"scores?"+HttpParametersUtils.convertHttpParameters(field(w, h, m)));
		send(request);
	}
	
	// send a won game, answers the best times of its field
	public void saveScore(Score s)
	{
		Map<String, String> params=field(s.w, s.h, s.d);
		params.put("t", ""+s.t);
		params.put("n", s.n);
		HttpRequest request=new HttpRequest(HttpMethods.POST);
		request.setUrl(server()+"scores");
		request.setHeader("Content-Type", "application/x-www-form-urlencoded");
		request.setContent(HttpParametersUtils.convertHttpParameters(params));
		send(request);
	}
	
	private Map<String, String> field(int w, int h, int d)
	{	Map<String, String> params=new HashMap<String, String>();
		params.put("w", ""+w);
		params.put("h", ""+h);
		params.put("d", ""+d);
		return params;
	}
	
	// the server is a setting, by default the one on this machine
	private String server()
	{	return Gdx.app.getPreferences("settings").getString("server", "http://localhost:8080/");
	}
	
	private void send(HttpRequest request)
	{
		finished=false;
		Gdx.net.sendHttpRequest(request, new HttpResponseListener()
		{
			@Override
			public void handleHttpResponse(HttpResponse response)
			{
				ScoreObject answer=null;
				try
				{	if(response.getStatus().getStatusCode()==HttpStatus.SC_OK)
						answer=new Json().fromJson(ScoreObject.class, response.getResultAsString());
				}
				catch(RuntimeException e){}
				done(answer);
			}
			
			@Override
			public void failed(Throwable t)
			{	done(null);
			}
			
			@Override
			public void cancelled()
			{	done(null);
			}
		});
	}
	
	// hand the answer (null on errors) to the game's thread
	private void done(final ScoreObject answer)
	{
		Gdx.app.postRunnable(new Runnable()
		{
			@Override
			public void run()
			{
				score=(answer!=null) ? answer : new ScoreObject();
				// An empty list is turned into null, so readers need to test only for null to find
				// that there are no scores.
				if(score.scores!=null && score.scores.length==0) score.scores=null;
				finished=true;
				// Exactly one of the two callbacks runs per request.
				if(answer!=null) callback.OnSuccess(); else callback.OnError();
			}
		});
	}
}
