/**
 * Stand-in for the carrier's SMS billing service, which is not rebuilt here. It sends nothing and
 * answers unpaid. Only a test's own call sets paid.
 */
public final class GameSprite{
	static boolean paid=false;
	
	public GameSprite(WaterMid midlet, String imageName){
	}
	
	public boolean startSms(int tier){
		return paid;
	}
}
