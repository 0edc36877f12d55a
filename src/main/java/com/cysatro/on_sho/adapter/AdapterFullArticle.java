/*
 * Builds the rows of a scrolling full-article list: position 0 is a header filled from a
 * CustomHomeTo, the middle positions show one FullArticleStruct each as text, an image or a video
 * thumbnail, and the last position is a footer of tag chips. Each of the five constructors records
 * which host fragment created it and calls fillConstructors, which appends a null placeholder for
 * the footer and gathers the text parts into sBuilder for sharing. setHeaderArgs(CustomHomeTo) has
 * to be called before the header row is drawn, because ViewHolderHeader.fill reads customHomeTo
 * without a null check. The header's favorite, comments and author handlers branch on which host
 * fragment field is non-null, and like results come back through a listener registered with
 * AsyncLike.
 */
package com.cysatro.on_sho.adapter;

import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTransaction;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.TypedValue;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.webkit.MimeTypeMap;
import android.widget.ArrayAdapter;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.squareup.picasso.Picasso;
import com.cysatro.on_sho.ActivityArticle;
import com.cysatro.on_sho.ActivityAuthor;
import com.cysatro.on_sho.G;
import com.cysatro.on_sho.R;
import com.cysatro.on_sho.async.AsyncLike;
import com.cysatro.on_sho.async.AsyncLike.BigLikeListener;
import com.cysatro.on_sho.calender.MyPersianConvertor;
import com.cysatro.on_sho.classes.ArticleTo;
import com.cysatro.on_sho.classes.AuthorTo;
import com.cysatro.on_sho.classes.CustomHomeTo;
import com.cysatro.on_sho.classes.FullArticleStruct;
import com.cysatro.on_sho.classes.TagOfCat;
import com.cysatro.on_sho.customDialog.DialogSignIn;
import com.cysatro.on_sho.customview.CircleImageView;
import com.cysatro.on_sho.fragments.ArticleFragment;
import com.cysatro.on_sho.fragments.AuthorFragment;
import com.cysatro.on_sho.fragments.CommentsFragment;
import com.cysatro.on_sho.fragments.FragmentFavoriteList;
import com.cysatro.on_sho.fragments.FullArticleFragment;
import com.cysatro.on_sho.fragments.HomeFragment;
import com.cysatro.on_sho.fragments.SearchFragment;
import com.cysatro.on_sho.storage.DataBaseHandler;
import com.cysatro.on_sho.storage.PreferencesManager;
import com.cysatro.on_sho.tools.CustomToast;
import com.cysatro.on_sho.tools.TypeFaceSetter;
import com.cysatro.on_sho.webservice.InternetConnection;

import java.util.ArrayList;

import static com.cysatro.on_sho.tools.TypeFaceSetter.setTypeFace;
import static com.cysatro.on_sho.tools.TypeFaceSetter.setTypeFaceByekan;
import static com.cysatro.on_sho.tools.TypeFaceSetter.setTypeFaceMedium;
import static com.cysatro.on_sho.webservice.WebserviceUrl.WebServiceImageAddressAbresalamat;
import static com.cysatro.on_sho.webservice.WebserviceUrl.baseUrl;

public class AdapterFullArticle extends ArrayAdapter<FullArticleStruct> {

	/**
	 * Host fragment references; each constructor sets one of these five fields, so the field left
	 * non-null tells the header handlers which screen the adapter lives in.
	 */
	private ArticleFragment articleFragment;
	private FragmentFavoriteList favFragment;
	private AuthorFragment authorFragment;
	private HomeFragment homeFragment;
	private DialogSignIn dialogSignIn;
	private PreferencesManager preferencesManager;
	private DisplayMetrics metrics;
	private ArrayList<FullArticleStruct> array;
	private ArrayList<TagOfCat> tagsArray;
	/**
	 * Set to false while a favorite click is handled and back to true when it finishes; the
	 * comments click does nothing while it is false.
	 */
	private boolean canClick = true;
	/**
	 * Adapter-wide flag so tag chips are added to layTags only on the first footer fill; later
	 * fills of the reused footer view do not add duplicates.
	 */
	private boolean tagsAdded;
	/**
	 * Text-only parts of the article joined with blank lines, built once in fillConstructors and
	 * appended to the share text.
	 */
	private StringBuilder sBuilder;
	/**
	 * Screen width in pixels, used as the width of every body image and of the header image.
	 */
	private int widthPixels;
	private DataBaseHandler dbHandler;
	private SearchFragment searchFragment;
	private CustomHomeTo customHomeTo;
	/**
	 * Set only by the long setHeaderArgs overload; sent to CommentsFragment in the "articleId"
	 * bundle entry.
	 */
	private int articleId;
	private String fullImageTag;
	private String fullImage;
	/**
	 * Share title; if it is still null when share is tapped, it is filled from customHomeTo's
	 * title and kept for later shares.
	 */
	private String fullTitle;
	private String fullDate;
	private String fullFavorite;
	private String fullCommentsCount;
	private String fullLikeCount;
	private String fullMyLike;
	private String fullAuthorName;
	private String fullExpertise;
	private String fullImageProfile;

	/**
	 * ArrayAdapter inflates from G.context; calling super before fillConstructors means the null
	 * footer entry is appended to the same list the adapter counts.
	 */
	public AdapterFullArticle(ArticleFragment articleFragment, ArrayList<FullArticleStruct> array, DialogSignIn dialogSignIn, ArrayList<TagOfCat> tagsArray) {
		super(G.context, R.layout.adapter_full_article, array);
		this.articleFragment = articleFragment;
		fillConstructors(tagsArray, array, dialogSignIn);
	}

	/**
	 * With an AuthorFragment host, the author name and avatar clicks go back instead of opening
	 * the author screen again.
	 */
	public AdapterFullArticle(AuthorFragment authorFragment, ArrayList<FullArticleStruct> array, DialogSignIn dialogSignIn, ArrayList<TagOfCat> tagsArray) {
		super(G.context, R.layout.adapter_full_article, array);
		this.authorFragment = authorFragment;
		fillConstructors(tagsArray, array, dialogSignIn);
	}

	public AdapterFullArticle(FragmentFavoriteList favFragment, ArrayList<FullArticleStruct> array, DialogSignIn dialogSignIn, ArrayList<TagOfCat> tagsArray) {
		super(G.context, R.layout.adapter_full_article, array);
		this.favFragment = favFragment;
		fillConstructors(tagsArray, array, dialogSignIn);
	}

	public AdapterFullArticle(HomeFragment homeFragment, ArrayList<FullArticleStruct> array, DialogSignIn dialogSignIn, ArrayList<TagOfCat> tagsArray) {
		super(G.context, R.layout.adapter_full_article, array);
		this.homeFragment = homeFragment;
		fillConstructors(tagsArray, array, dialogSignIn);
	}

	public AdapterFullArticle(SearchFragment searchFragment, ArrayList<FullArticleStruct> array, DialogSignIn dialogSignIn, ArrayList<TagOfCat> tagsArray) {
		super(G.context, R.layout.adapter_full_article, array);
		this.searchFragment = searchFragment;
		fillConstructors(tagsArray, array, dialogSignIn);
	}

	/**
	 * Changes the caller's list in place: the appended null becomes the footer position, so
	 * getCount is the number of parts plus one. The loop starts at 1 and stops before the null,
	 * because position 0 is shown as the header and not as a body row. For example, three parts
	 * plus the null give a size of 4, and only indices 1 and 2 are checked. A part goes into the
	 * share text only when getMimeType finds no known type, meaning it is prose and not a media
	 * file name.
	 */
	private void fillConstructors(ArrayList<TagOfCat> tagsArray, ArrayList<FullArticleStruct> array, DialogSignIn dialogSignIn) {
		this.array = array;
		// trailing placeholder entry for the tag footer row
		this.array.add(null);
		this.tagsArray = tagsArray;
		metrics = G.context.getResources().getDisplayMetrics();
		widthPixels = metrics.widthPixels;
		preferencesManager = new PreferencesManager(G.context);
		this.dialogSignIn = dialogSignIn;
		sBuilder = new StringBuilder();
		dbHandler = new DataBaseHandler(G.context);
		for (int i = 1; i < array.size() - 1; i++) {
			if (getMimeType(array.get(i).string) == null) {
				sBuilder.append(array.get(i).string + "\r\n\r\n");
			}
		}
	}

	/**
	 * Replaces the entry in G.tagArticleTos whose id matches customHomeTo with a fresh ArticleTo
	 * converted by dbHandler, keeping its index; only the first match is replaced.
	 */
	public void setHeaderArgs(CustomHomeTo customHomeTo) {
		this.customHomeTo = customHomeTo;
		if (G.tagArticleTos != null && G.tagArticleTos.size() > 0) {
			for (int k = 0; k < G.tagArticleTos.size(); k++) {
				if (customHomeTo.getId() == G.tagArticleTos.get(k).getId()) {
					// Remove and then add at the same index k keeps the list order while swapping
					// in the updated object.
					G.tagArticleTos.remove(k);
					ArticleTo articleTo = dbHandler.convertToArticleTo(customHomeTo);
					G.tagArticleTos.add(k, articleTo);
					break;
				}
			}
		}
		// Stores the comment count globally in G.fullComCountHome; Integer.parseInt throws if the
		// string is not numeric, while a null count leaves the global as it was.
		if (customHomeTo != null) {
			if (customHomeTo.getCommentCount() != null) {
				G.fullComCountHome = Integer.parseInt(customHomeTo.getCommentCount());
			}
		}
	}

	/**
	 * Stores header values in fields; within this adapter only articleId and fullTitle are read,
	 * by the comments and share handlers.
	 */
	public void setHeaderArgs(int articleId, String fullImageTag, String fullImage, String fullTitle, String fullDate, String fullFavorite, String fullCommentsCount, String fullLikeCount, String fullMyLike,
							  String fullAuthorName, String fullExpertise, String fullImageProfile) {
		this.articleId = articleId;
		this.fullImageTag = fullImageTag;
		this.fullImage = fullImage;
		this.fullTitle = fullTitle;
		this.fullDate = fullDate;
		this.fullFavorite = fullFavorite;
		this.fullCommentsCount = fullCommentsCount;
		this.fullLikeCount = fullLikeCount;
		this.fullMyLike = fullMyLike;
		this.fullAuthorName = fullAuthorName;
		this.fullExpertise = fullExpertise;
		this.fullImageProfile = fullImageProfile;
	}

	/**
	 * Picks one of the three holders by getItemViewType and reuses convertView through its tag.
	 * Because getViewTypeCount returns 3, a recycled view always comes from the same type. The
	 * header is passed getItem(1), but its fill draws everything from customHomeTo.
	 */
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (getItemViewType(position) == 0) {
			FullArticleStruct articleStruct = getItem(1);
			ViewHolderHeader vh;
			if (convertView == null) {
				convertView = G.inflater.inflate(R.layout.adapter_full_article_header, parent, false);
				vh = new ViewHolderHeader(convertView);
				convertView.setTag(vh);
			} else {
				vh = (ViewHolderHeader) convertView.getTag();
			}
			vh.fill(articleStruct);
		} else if (getItemViewType(position) == 1) {
			final FullArticleStruct articleStruct = getItem(position);
			final ViewHolder vh;
			if (convertView == null) {
				convertView = G.inflater.inflate(R.layout.adapter_full_article, parent, false);
				vh = new ViewHolder(convertView);
				convertView.setTag(vh);
			} else {
				vh = (ViewHolder) convertView.getTag();
			}
			vh.fill(articleStruct, position);
		} else if(getItemViewType(position) == 2){
			ViewHolderTagFooter vh;
			if (convertView == null) {
				convertView = G.inflater.inflate(R.layout.adapter_full_article_tag_footer, parent, false);
				vh = new ViewHolderTagFooter(convertView);
				convertView.setTag(vh);
			} else {
				vh = (ViewHolderTagFooter) convertView.getTag();
			}
			vh.fill();
		}

		return convertView;
	}

	/**
	 * Footer row holding the horizontal tag strip, or a "no tags" label when tagsArray is empty;
	 * the scroll view is taken as layTags's direct parent in the layout.
	 */
	public class ViewHolderTagFooter {
		private LinearLayout layTags;
		private TextView txtTagLess;
		private HorizontalScrollView hScroll;

		public ViewHolderTagFooter(View convertView) {
			layTags = (LinearLayout) convertView.findViewById(R.id.layTags);
			hScroll = (HorizontalScrollView) layTags.getParent();
			txtTagLess = (TextView) convertView.findViewById(R.id.txtTagLess);
			setTypeFaceByekan(G.context, txtTagLess);
		}

		/**
		 * Returns a three-element array: [0] a clickable "#name" chip, [1] a spacer placed after
		 * every chip and [2] an end spacer used only after the last chip. setPadding values are
		 * raw pixels, not dp. Tapping a chip clears G.tagArticleTos and starts ActivityArticle
		 * with the tag id and name. FLAG_ACTIVITY_CLEAR_TOP brings back an existing
		 * ActivityArticle in the task and closes anything above it, instead of stacking another
		 * one.
		 */
		private TextView[] getTextViewWithString(final String tagName, final String tagId) {
			TextView[] txts = new TextView[3];

			TextView txtTag = new TextView(G.context);
			txtTag.setPadding(24, 12, 24, 12);
			txtTag.setText("#" + tagName);
			txtTag.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
			txtTag.setTextColor(Color.WHITE);
			txtTag.setBackgroundResource(R.drawable.alpha_black_radius_tag_bg);
			txtTag.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent in = new Intent(G.currentActivity, ActivityArticle.class);
					in.putExtra("tagId", tagId);
					in.putExtra("tagName", "#" + tagName);
					in.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					G.tagArticleTos.clear();
					G.currentActivity.startActivity(in);
				}
			});
			TypeFaceSetter.setTypeFaceByekan(G.context, txtTag);
			txts[0] = txtTag;

			TextView txtSpacer = new TextView(G.context);
			txtSpacer.setPadding(4, 4, 4, 4);
			TypeFaceSetter.setTypeFaceByekan(G.context, txtSpacer);
			txts[1] = txtSpacer;

			TextView txtEndSpacer = new TextView(G.context);
			txtEndSpacer.setPadding(4, 4, 4, 4);
			txts[2] = txtEndSpacer;

			return txts;
		}

		/**
		 * With tags present, the strip is shown and filled once, guarded by tagsAdded. The scroll
		 * to the right end is posted to G.handler with a 100 ms delay, so it runs after this
		 * method returns and the new children are attached, instead of measuring an empty strip.
		 */
		public void fill() {
			if (tagsArray.size() > 0) {
				hScroll.setVisibility(View.VISIBLE);
				txtTagLess.setVisibility(View.GONE);
				if (!tagsAdded) {
					for (int i = 0; i < tagsArray.size(); i++) {
						TextView txts[] = getTextViewWithString(tagsArray.get(i).getTagName(), String.valueOf(tagsArray.get(i).getId()));
						TextView txtTag = txts[0];
						TextView txtSpacer = txts[1];
						layTags.addView(txtTag);
						layTags.addView(txtSpacer);
						// The padded spacer txtEndSpacer is added only after the last tag. txtSpacer sits
						// between every tag and the next.
						if (i == tagsArray.size() - 1) {
							TextView txtEndSpacer = txts[2];
							layTags.addView(txtEndSpacer);
						}
					}
					tagsAdded = true;
				}
				G.handler.postDelayed(new Runnable() {
					@Override
					public void run() {
						hScroll.fullScroll(View.FOCUS_RIGHT);
					}
				}, 100);
			} else {
				txtTagLess.setVisibility(View.VISIBLE);
				hScroll.setVisibility(View.GONE);
			}
		}
	}

	/**
	 * Body row: a square image area with an optional video overlay, or a text block, plus the
	 * layHelper view shown only under the last body row.
	 */
	public class ViewHolder {
		private RelativeLayout rlyImage;
		private TextView txtString;
		private ImageView imgPhoto;
		private ImageView imgScreenShot;
		private ViewGroup layString;
		private ViewGroup layHelper;

		public ViewHolder(View convertView) {
			txtString = (TextView) convertView.findViewById(R.id.txtString);
			layString = (ViewGroup) convertView.findViewById(R.id.layString);
			imgPhoto = (ImageView) convertView.findViewById(R.id.imgPhoto);
			imgScreenShot = (ImageView) convertView.findViewById(R.id.imgScreenShot);
			rlyImage = (RelativeLayout) convertView.findViewById(R.id.rlyImage);
			layHelper = (ViewGroup) convertView.findViewById(R.id.layHelper);
			setTypeFace(G.context, txtString);
		}

		public void fill(final FullArticleStruct articleStruct, int position) {
			imgPhoto.getLayoutParams().width = widthPixels;
			imgPhoto.getLayoutParams().height = widthPixels;
			if (getMimeType(articleStruct.string) != null) {
				layString.setVisibility(View.GONE);
				rlyImage.setVisibility(View.VISIBLE);
				if (getMimeType(articleStruct.string).contains("image")) {
					Picasso.with(G.context).load(WebServiceImageAddressAbresalamat + articleStruct.string).placeholder(R.drawable.pics_placeholder).into(imgPhoto);
					// A recycled row may still have a video row's click listener, so image rows
					// clear it explicitly.
					imgPhoto.setOnClickListener(null);
					imgScreenShot.setVisibility(View.GONE);
				} else if (getMimeType(articleStruct.string).contains("video")) {
					imgScreenShot.setVisibility(View.VISIBLE);
					Picasso.with(G.context).load(WebServiceImageAddressAbresalamat + articleStruct.screenShot).placeholder(R.drawable.video_frame_holder).into(imgPhoto);
					imgPhoto.setOnClickListener(new OnClickListener() {
						@Override
						public void onClick(View v) {
							if (InternetConnection.checkInternetConnection(G.currentActivity)) {
								Intent intent = new Intent(Intent.ACTION_VIEW);
								intent.setDataAndType(Uri.parse(baseUrl + articleStruct.string), "video/*");
								G.currentActivity.startActivity(intent);
							} else {
								CustomToast.setToast(G.context, G.context.getString(R.string.INTERNET_CONNECTION_FAIL));
							}
						}
					});
				}
			} else {
				imgScreenShot.setVisibility(View.GONE);
				rlyImage.setVisibility(View.GONE);
				txtString.setText(articleStruct.string);
				layString.setVisibility(View.VISIBLE);
			}
			// array.size() - 2 is the last real part because the final entry is the footer
			// placeholder; with size 5, positions 1 to 3 are body rows, only 3 shows layHelper,
			// and 4 is the footer.
			if (position == array.size() - 2) {
				layHelper.setVisibility(View.VISIBLE);
			} else {
				layHelper.setVisibility(View.GONE);
			}
		}
	}

	/**
	 * Takes the extension from the URL with MimeTypeMap and looks up its MIME type; an unknown or
	 * absent extension gives null, which callers treat as plain text.
	 */
	public static String getMimeType(String url) {
		String type = null;
		String extension = MimeTypeMap.getFileExtensionFromUrl(url);
		if (extension != null) {
			type = MimeTypeMap.getSingleton().getMimeTypeFromExtension(extension);
		}
		return type;
	}

	@Override
	public int getViewTypeCount() {
		return 3;
	}

	/**
	 * Position 0 gives 0 (header), positions before the last give 1 (body), and the last gives 2
	 * (tag footer); with size 4, positions 1 and 2 are body rows and 3 is the footer.
	 */
	@Override
	public int getItemViewType(int position) {
		return (position == 0) ? 0 : ((position < array.size() - 1) ? 1 : 2);
	}

	/**
	 * Header row; rlyCom is the parent of the comment count label, so the whole container reacts
	 * to taps that open comments.
	 */
	public class ViewHolderHeader {
		private ImageView imgHeader;
		private TextView txtTag;
		private ImageView imgCat;
		private RelativeLayout rlyFullImage;
		private TextView txtFullTitle;
		private TextView txtFullDate;
		private TextView txtShare;
		private TextView txtFavoriteHeader;
		private TextView txtCommentsCountHeader;
		private RelativeLayout rlyCom;
		private TextView txtLikeCount;
		private TextView txtLikeHeader;
		private TextView txtFullAuthorName;
		private TextView txtAuthorExpertise;
		private CircleImageView imgFullProfile;
		private LinearLayout layAuthor;
		private BigLikeListener likeListener;

		public ViewHolderHeader(View convertView) {
			imgHeader = (ImageView) convertView.findViewById(R.id.imgHeader);
			txtTag = (TextView) convertView.findViewById(R.id.txtTag);
			imgCat = (ImageView) convertView.findViewById(R.id.imgCat);
			rlyFullImage = (RelativeLayout) convertView.findViewById(R.id.rlyFullImage);
			txtFullTitle = (TextView) convertView.findViewById(R.id.txtFullTitle);
			txtFullDate = (TextView) convertView.findViewById(R.id.txtFullDate);
			txtShare = (TextView) convertView.findViewById(R.id.txtShare);
			txtFavoriteHeader = (TextView) convertView.findViewById(R.id.txtFavoriteHeader);
			txtCommentsCountHeader = (TextView) convertView.findViewById(R.id.txtCommentsCountHeader);
			rlyCom = (RelativeLayout) txtCommentsCountHeader.getParent();
			txtLikeCount = (TextView) convertView.findViewById(R.id.txtLikeCount);
			txtLikeHeader = (TextView) convertView.findViewById(R.id.txtLikeHeader);
			txtFullAuthorName = (TextView) convertView.findViewById(R.id.txtFullAuthorName);
			txtAuthorExpertise = (TextView) convertView.findViewById(R.id.txtAuthorExpertise);
			imgFullProfile = (CircleImageView) convertView.findViewById(R.id.imgFullProfile);
			layAuthor = (LinearLayout) convertView.findViewById(R.id.layAuthor);
			setTypeFaceMedium(G.context, txtTag);
			setTypeFace(G.context, txtFullTitle);
			setTypeFace(G.context, txtFullDate);
			setTypeFace(G.context, txtFullAuthorName);
			setTypeFace(G.context, txtAuthorExpertise);
			setTypeFaceByekan(G.context, txtCommentsCountHeader);
			setTypeFaceByekan(G.context, txtLikeCount);
		}

		/**
		 * Builds a new BigLikeListener on every fill and registers it statically with AsyncLike,
		 * so like results update whichever header filled most recently. The count comes from the
		 * label itself, with empty read as 0. Liking "" shows "1"; unliking "1" gives 0, which is
		 * shown as empty. Icon changes are posted to G.handler.
		 */
		public void fill(FullArticleStruct articleStruct) {
			likeListener = new BigLikeListener() {
				@Override
				public void onLiked(boolean liked) {
					String num = txtLikeCount.getText().toString();
					if (num == null || "".equals(num)) {
						num = "0";
					}
					int likeCount = Integer.parseInt(num);
					if (liked) {
						txtLikeCount.setText((likeCount + 1) + "");
						G.handler.post(new Runnable() {
							@Override
							public void run() {
								txtLikeHeader.setBackgroundResource(R.drawable.like_on);
							}
						});
					} else {
						txtLikeCount.setText(((likeCount - 1) <= 0) ? "" : ((likeCount - 1) + ""));
						G.handler.post(new Runnable() {
							@Override
							public void run() {
								txtLikeHeader.setBackgroundResource(R.drawable.like_off);
							}
						});
					}
				}
			};
			AsyncLike.setLikeListener(likeListener);
			imgHeader.getLayoutParams().width = widthPixels;
			// The header image keeps a width-to-height ratio of 1.4; a 1080 px screen gives a
			// height of (int)(1080 / 1.4) = 771.
			imgHeader.getLayoutParams().height = (int) (widthPixels / 1.4);

			rlyFullImage.setVisibility(View.VISIBLE);

			Picasso.with(getContext()).load(WebServiceImageAddressAbresalamat + customHomeTo.getImage()).placeholder(R.drawable.pics_placeholder).into(imgHeader);
			Picasso.with(getContext()).load(WebServiceImageAddressAbresalamat + customHomeTo.getCategoryIcon()).placeholder(R.drawable.hint_category).into(imgCat);
			txtTag.setText(customHomeTo.getBottomTitle());
			txtFullTitle.setText(customHomeTo.getTitle());
			txtFullDate.setText(MyPersianConvertor.persianDate(customHomeTo.getDate()));
			// Integer.parseInt means both counts must be numeric strings; a missing comment count,
			// as setHeaderArgs allows, and a count of 0 are shown as an empty label.
			txtLikeCount.setText(Integer.parseInt(customHomeTo.getLikeCount()) > 0 ? customHomeTo.getLikeCount() : "");
			txtCommentsCountHeader.setText((customHomeTo.getCommentCount() != null && Integer.parseInt(customHomeTo.getCommentCount()) > 0) ? customHomeTo.getCommentCount() : "");
			// The like icon is off when myLike is null, empty or "-1", or the user is signed out,
			// and on only for "1"; any other value leaves the background unchanged.
			if (customHomeTo.getMyLike() == null || "".equals(customHomeTo.getMyLike()) || "-1".equals(customHomeTo.getMyLike()) || !preferencesManager.getSignIn()) {
				G.handler.post(new Runnable() {
					@Override
					public void run() {
						txtLikeHeader.setBackgroundResource(R.drawable.like_off);
					}
				});
			} else if ("1".equals(customHomeTo.getMyLike())) {
				G.handler.post(new Runnable() {
					@Override
					public void run() {
						txtLikeHeader.setBackgroundResource(R.drawable.like_on);
					}
				});
			}

			// Same rule for favorites, where "0" instead of "-1" means not favorited.
			if (customHomeTo.getFavorite() == null || "".equals(customHomeTo.getFavorite()) || "0".equals(customHomeTo.getFavorite()) || !preferencesManager.getSignIn()) {
				txtFavoriteHeader.setBackgroundResource(R.drawable.favorite_off);
			} else if ("1".equals(customHomeTo.getFavorite())) {
				txtFavoriteHeader.setBackgroundResource(R.drawable.favorite_on);
			}

			// Signed-out users get the sign-in dialog. Otherwise, after an internet check, the
			// like request is delegated to G.currentFragment, which must be a FullArticleFragment
			// or the cast throws ClassCastException.
			txtLikeHeader.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View view) {
					if (!preferencesManager.getSignIn()) {
						dialogSignIn.show();
					} else {
						if (!InternetConnection.checkInternetConnection(G.context)) {
							Toast.makeText(G.context, G.context.getResources().getString(R.string.INTERNET_CONNECTION_FAIL), Toast.LENGTH_SHORT).show();
						} else {
							FullArticleFragment f = (FullArticleFragment) G.currentFragment;
							f.setLike();
						}
					}
				}
			});

			// Favorite handling depends on the host. Article and search hosts reload the article
			// and its author from the database and hand them to the fragment. The author host
			// toggles the database rows directly. Favorite-list and home hosts receive
			// customHomeTo as it is. Hosts are called before the flag flips at the end, so they
			// see the old favorite state. The icon and customHomeTo's favorite then toggle between
			// "1" and "0".
			txtFavoriteHeader.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View view) {
					if (!preferencesManager.getSignIn()) {
						dialogSignIn.show();
					} else {
						canClick = false;
						if (!InternetConnection.checkInternetConnection(G.context)) {
							Toast.makeText(G.context, G.context.getResources().getString(R.string.INTERNET_CONNECTION_FAIL), Toast.LENGTH_SHORT).show();
							canClick = true;
						} else {
							dbHandler.openDB();
							if (articleFragment != null) {
								// The stored article must have an AuthorTo with an id, because its
								// author is reloaded and attached before addFavorite.
								ArticleTo articleTo = dbHandler.getArticleById(customHomeTo.getId());
								AuthorTo authorTo = dbHandler.getAuthorInfo(articleTo.getAuthorTo().getId());
								articleTo.setAuthorTo(authorTo);
								articleFragment.addFavorite(articleTo);
							} else if (authorFragment != null) {
								// When the article is not favorited and is missing from the
								// "homeArticle" table, it is inserted first so setFavoriteFor has
								// a row to mark; addToFavorite runs in both directions.
								if (customHomeTo.getFavorite() == null || "".equals(customHomeTo.getFavorite()) || "0".equals(customHomeTo.getFavorite())) {
									if (!dbHandler.selectId("homeArticle", customHomeTo.getId())) {
										ArticleTo articleTo = dbHandler.convertToArticleTo(customHomeTo);
										dbHandler.insertIntoArticles(articleTo, false);
									}
									dbHandler.setFavoriteFor(customHomeTo.getId());
								} else if ("1".equals(customHomeTo.getFavorite())) {
									dbHandler.unsetFavoriteFrom(customHomeTo.getId());
								}
								dbHandler.addToFavorite(customHomeTo);
							} else if (searchFragment != null) {
								ArticleTo articleTo = dbHandler.getArticleById(customHomeTo.getId());
								AuthorTo authorTo = dbHandler.getAuthorInfo(articleTo.getAuthorTo().getId());
								articleTo.setAuthorTo(authorTo);
								searchFragment.addFavorite(articleTo);
							} else if (favFragment != null) {
								favFragment.addFavorite(customHomeTo);
							} else if (homeFragment != null) {
								homeFragment.addFavorite(customHomeTo);
							}
							if (customHomeTo.getFavorite() == null || "".equals(customHomeTo.getFavorite()) || "0".equals(customHomeTo.getFavorite())) {
								txtFavoriteHeader.setBackgroundResource(R.drawable.favorite_on);
								customHomeTo.setFavorite("1");
							} else if ("1".equals(customHomeTo.getFavorite())) {
								txtFavoriteHeader.setBackgroundResource(R.drawable.favorite_off);
								customHomeTo.setFavorite("0");
							}
							canClick = true;
						}
					}
				}
			});

			// Opens CommentsFragment for signed-in users only when canClick is true and the
			// connection check passes. The container depends on the host: article and author hosts
			// use frame_container_article, and the other hosts use their own container. The
			// transaction is added to the back stack, so Back returns to the article.
			rlyCom.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View view) {
					if (!preferencesManager.getSignIn()) {
						dialogSignIn.show();
					} else {
						if (canClick) {
							if (!InternetConnection.checkInternetConnection(G.context)) {
								Toast.makeText(G.context, G.context.getResources().getString(R.string.INTERNET_CONNECTION_FAIL), Toast.LENGTH_SHORT).show();
							} else {
								CommentsFragment commentsFragment = new CommentsFragment(customHomeTo);
								Bundle bundle = new Bundle();
								bundle.putInt("articleId", articleId);
								commentsFragment.setArguments(bundle);
								FragmentTransaction fragmentTransaction = ((FragmentActivity) (G.currentActivity)).getSupportFragmentManager().beginTransaction();
								if (articleFragment == null && authorFragment == null) {
									if (homeFragment != null) {
										fragmentTransaction.replace(R.id.frame_container_home, commentsFragment);
									} else if (favFragment != null) {
										fragmentTransaction.replace(R.id.frame_container_favorite, commentsFragment);
									} else if (searchFragment != null) {
										fragmentTransaction.replace(R.id.frame_container_search, commentsFragment);
									}
								} else {
									fragmentTransaction.replace(R.id.frame_container_article, commentsFragment);
								}
								fragmentTransaction.addToBackStack(commentsFragment.getTag());
								fragmentTransaction.commit();
								Log.i("LOG", "go to Comments page");
							}
						}
					}
				}
			});

			// Share text is the title, a blank line, every text part from sBuilder, a blank line
			// and then two string resources, sent as text/plain with ACTION_SEND.
			txtShare.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View view) {
					Intent i = new Intent(android.content.Intent.ACTION_SEND);
					i.setType("text/plain");
					if (fullTitle == null) {
						fullTitle = customHomeTo.getTitle();
					}
					i.putExtra(Intent.EXTRA_TEXT, fullTitle + "\r\n\r\n" + sBuilder.toString() + "\r\n\r\n" + G.context.getString(R.string.share_text_bottom) + "\r\n" + G.context.getString(R.string.download_link));
					G.currentActivity.startActivity(i);
				}
			});
			// The author label is the profile name and family name joined with one space; the same
			// string is passed when opening the author screen.
			txtFullAuthorName.setText(customHomeTo.getProfileName() + " " + customHomeTo.getProfileFamily());
			txtAuthorExpertise.setText(customHomeTo.getExpertise());
			Picasso.with(getContext()).load(WebServiceImageAddressAbresalamat + customHomeTo.getIcon()).placeholder(R.drawable.dontprofile).into(imgFullProfile);
			// Inside an author host the article was opened from that author's page, so a tap goes
			// back through the activity's fragment back stack; otherwise G.goToAuthorActivity is
			// called with the author id parsed as int.
			layAuthor.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					if (authorFragment != null) {
						G.currentActivity.getFragmentManager().popBackStack();
					} else {
						G.goToAuthorActivity(Integer.parseInt(customHomeTo.getAuthorId()), (customHomeTo.getProfileName() + " " + customHomeTo.getProfileFamily()));
					}
				}
			});
			// Same choice as the author row, but in an author host it casts G.currentActivity to
			// ActivityAuthor and calls its backPressed instead of popping the back stack.
			imgFullProfile.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					if (authorFragment != null) {
						((ActivityAuthor)(G.currentActivity)).backPressed();
					} else {
						G.goToAuthorActivity(Integer.parseInt(customHomeTo.getAuthorId()), (customHomeTo.getProfileName() + " " + customHomeTo.getProfileFamily()));
					}
				}
			});

		}
	}
}
